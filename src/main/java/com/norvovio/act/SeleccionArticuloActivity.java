/*
 * Lets the user confirm quantities for the articles marked as selected and writes them into the
 * order held in the "prefPedidoEnCurso" preferences, either creating that order or editing an
 * existing one. initComponents reads the action, order id and client from those preferences. In
 * edit mode it re-marks articles from the stored order detail, then loads the selected articles
 * into lista, which the adapter, the sort button, validaCantidad and both registration methods
 * share. On confirm, when no order id is stored yet, registrarPedido creates the header from the
 * first article with a quantity, and registrarItemPedido then writes the rest before
 * CotizacionActivity opens.
 */
package com.norvovio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.norvovio.adapter.AdapterSelectArticulos;
import com.norvovio.bean.Articulo;
import com.norvovio.bean.CotDetalle;
import com.norvovio.bean.Cotizacion;
import com.norvovio.bean.Funciones;
import com.norvovio.localstorage.ArticuloCTR;
import com.norvovio.localstorage.PedidoCTR;
import com.norvovio.localstorage.controller_db;
import com.norvovio.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class SeleccionArticuloActivity extends Activity {

    Button btAgre;
    ListView lvartsel;
    /**
     * Shared by the adapter, sorting, validation and registration; registrarPedido removes the
     * article it used for the order header so registrarItemPedido does not write it twice.
     */
    ArrayList<Articulo> lista;
    private SharedPreferences mPrefPedidoEnCurso;
    /**
     * mAccion comes from the preferences (defaulting to edit) and decides button text, initial
     * sorting, backup handling and back navigation; mPedidoId is the order whose detail is
     * re-marked in edit mode.
     */
    private int mPedidoId, mAccion;
    private ImageButton btOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_selecarticulo);
        // SendCotizActivity writes this same preferences file before opening this screen for
        // editing; it also carries the address and shipping fields read by registrarPedido.
        mPrefPedidoEnCurso = getSharedPreferences("prefPedidoEnCurso", Context.MODE_PRIVATE);
        initComponents();

    }

    private void seleccionarArticulosDePedido() {
        //Articulos actualmente seleccionados
        ArrayList<Articulo> listaSelected = ArticuloCTR.getAllSelected(getApplicationContext());
        //Selecciono los articulos del detalle de pedido (cesta) y los comparo con los articulos seleccionados
        ArrayList<CotDetalle> detallePedido = PedidoCTR.getItemsByIdPedido(getApplicationContext(), mPedidoId);
        ArrayList<CotDetalle> detallePedidoMarcado = new ArrayList<>();
        if (listaSelected.size() > 0) {
            for (CotDetalle itemCesta : detallePedido) {
                for (Articulo itemArticulo : listaSelected)
                    if (itemArticulo.getIdarticulo() == itemCesta.getIdarticulo()) {
                        detallePedidoMarcado.add(itemCesta);
                        break;
                    }
            }
            //Solo se marcan los items del detalle que coinciden con los articulos seleccionados
            detallePedido = detallePedidoMarcado;
        }
        ArticuloCTR.selectedArticuloByDetallePedido(getApplicationContext(), detallePedido);
    }

    private void initComponents() {
        // Missing keys give edit mode and order id 0; id 0 is what the confirm handlers treat as
        // no order yet.
        mAccion = mPrefPedidoEnCurso.getInt("accionPedidoCliente", Constants.ACCION_MODIFICAR_PEDIDO);
        mPedidoId = mPrefPedidoEnCurso.getInt("idcotizacion",0);
        btAgre = (Button) findViewById(R.id.btAgregarArts);
        final int idCliente = mPrefPedidoEnCurso.getInt("idcliente",0);
        lvartsel = (ListView) findViewById(R.id.lv_artSelec);

        //Accion 2: edicion de un pedido existente
        if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
            btAgre.setText("Aceptar");
            // Runs before lista is read from the selected articles below, so the articles it marks
            // are included.
            seleccionarArticulosDePedido();
        }

        lista = ArticuloCTR.getAllSelected(getApplicationContext());
        if (mAccion == Constants.ACCION_MODIFICAR_PEDIDO)
            Collections.sort(lista);
        initList(idCliente);

        lvartsel.setItemsCanFocus(true);
        registerForContextMenu(lvartsel);

        btAgre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //Valida si al menos 1 articulo tiene cantidad
                    boolean isValid = validaCantidad();
                    // True only when every article in lista has a non-zero quantity; in the mixed
                    // case the dialog opened by validaCantidad does the saving, so nothing is
                    // saved here.
                    if (isValid) {

                        //Si el pedido actual(en curso) está vacio se registra nuevo pedido (cabecera) y se establece por defecto
                        int idcotizacion_current = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
                        // The id is re-read after registrarPedido because that method stores the
                        // new order id in preferences and returns only a success flag.
                        if (idcotizacion_current == 0) {
                            for (int i = 0; i < lista.size(); i++) {
                                if (lista.get(i).getCantidadTemp() > 0) {
                                    // i is the article's position, which registrarPedido uses to
                                    // remove it from lista; the loop breaks right after, so the
                                    // removal never shifts an index still being visited.
                                    registrarPedido(lista.get(i), i);
                                    idcotizacion_current = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
                                    break;
                                }
                            }
                        }
                        registrarItemPedido(idcotizacion_current);

                        Toast.makeText(getApplicationContext(), "Artículos agregados a la cesta.", Toast.LENGTH_SHORT).show();
                        // finish comes before starting CotizacionActivity so this screen is not
                        // left on the back stack.
                        finish();

                        //Direccionar a la vista de la cotización
                        startActivity(new Intent(SeleccionArticuloActivity.this, CotizacionActivity.class));
                    }

                } catch (Exception ex) {
                    // Any exception from price parsing or storage stops the remaining steps and
                    // shows its message; lines already written stay written.
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Imagen para ordenar la lista
        btOrder = (ImageButton) findViewById(R.id.bt_order);
        btOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag toggles between 0 and 1, and toString lets the parse read both the
                // initial tag and the Integer this handler stores. Tag 0 switches to the articles'
                // natural ordering, tag 1 to a case-insensitive ordering by description; either
                // way initList rebuilds the adapter over the reordered list.
                if (Integer.parseInt(btOrder.getTag().toString()) == 0) {
                    btOrder.setTag(1);
                    btOrder.setImageResource(R.drawable.order_c_asc);
                    Collections.sort(lista);
                } else {
                    btOrder.setTag(0);
                    btOrder.setImageResource(R.drawable.order_n_asc);
                    //Ascendente por Alfabeto
                    Collections.sort(lista, (lhs, rhs) -> lhs.getDescripcion().compareToIgnoreCase(rhs.getDescripcion()));
                }
                initList(idCliente);
            }
        });

    }

    private void initList(int idCliente) {
        AdapterSelectArticulos adaptera = new AdapterSelectArticulos(this, lista, idCliente);
        lvartsel.setAdapter(adaptera);
        lvartsel.setItemsCanFocus(true);
    }

    /**
     * Counts articles with zero quantity. All zero, including an empty list where 0 equals size 0,
     * shows a toast and returns false. Some zero, say 1 of 4, opens a dialog reporting "1
     * Artículo(s)" and also returns false, leaving the save to its accept button. Only when none
     * is zero does it return true.
     */
    private boolean validaCantidad() {
        boolean siValido = false;
        int ctdsincero = 0;
        for (Articulo item : lista) {
            if (item.getCantidadTemp() == 0)
                ctdsincero += 1;
        }

        if (lista.size() == ctdsincero) {
            Toast.makeText(getApplicationContext(), "Debe ingresar cantidad de al menos 1 articulo", Toast.LENGTH_SHORT).show();
        } else if (ctdsincero > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Articulos sin Cantidad!")
                    .setMessage(ctdsincero + " Artículo(s) serán descartados de la cotización por no tener cantidad. ¿Desea confirmar la operación y continuar con la cotización?")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same save steps as the add button, but it also clears every article
                            // selection before leaving; zero-quantity articles remain in lista and
                            // are skipped by registrarItemPedido.
                            dialog.cancel();
                            //Si el pedido actual(en curso) está vacio se registra nuevo pedido (cabecera) y se establece por defecto
                            int idcotizacion_current = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
                            if (idcotizacion_current == 0) {
                                for (int i = 0; i < lista.size(); i++) {
                                    if (lista.get(i).getCantidadTemp() > 0) {
                                        registrarPedido(lista.get(i), i);
                                        break;
                                    }
                                }
                                idcotizacion_current = mPrefPedidoEnCurso.getInt("idcotizacion", 0);
                            }
                            registrarItemPedido(idcotizacion_current);
                            Toast.makeText(getApplicationContext(), "Artículos agregados a la cesta.", Toast.LENGTH_SHORT).show();
                            //Al aceptar desmarca todos los articulos seleccionados
                            ArticuloCTR.unselectedAllArticulo(getApplicationContext());
                            finish();

                            //Direccionar a la vista de la cotización
                            startActivity(new Intent(SeleccionArticuloActivity.this, CotizacionActivity.class));

                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Volver a revisar los articulos donde la cantidad fue dejado en blanco
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            siValido = true;
        }
        return siValido;
    }

    /**
     * Creates the order header and its first detail line in one storage call, with header fields
     * from the preferences, the current user's employee id and the current time. An empty
     * displayed price becomes "0" and a zero price falls back to the cash price: quantity 3, price
     * "" and cash price 12.5 give price 12.5 and amount 37.5. On a positive id it stores it as the
     * current order and removes the article at posicion; otherwise lista is untouched and false is
     * returned.
     */
    private boolean registrarPedido(Articulo item, int posicion) {
        boolean siSuccess = false;

        int clienteId = mPrefPedidoEnCurso.getInt("idcliente", 0);
        String clienteRazonSocial = mPrefPedidoEnCurso.getString("clienteRazonSocial", "");
        int idcotizacion = 0;

        Cotizacion objCabecera = new Cotizacion();
        objCabecera.setIdcliente(clienteId);
        objCabecera.setIdempleado(controller_db.getUserCurrent(getApplicationContext()).getIdempleado());
        objCabecera.setClienteNombre(clienteRazonSocial);
        objCabecera.setFechaemision(Funciones.getCurrentDate("yyyy/MM/dd HH:mm:ss"));
        objCabecera.setIddireccion(mPrefPedidoEnCurso.getInt("iddireccion", 0));
        objCabecera.setMarcaenvio(mPrefPedidoEnCurso.getInt("marcaenvio", 0));

        CotDetalle objDetalle = new CotDetalle(item);

        double cantidad = item.getCantidadTemp();
        objDetalle.setCantidad(cantidad);

        if (item.getPrecioMostrado().equals(""))
            item.setPrecioMostrado("0");
        double precio = Double.parseDouble(item.getPrecioMostrado());
        if (precio == 0)
            precio = item.getPreciocontado(); //Asigna el precio contado (precio por defecto)
        objDetalle.setImporte(cantidad * precio);
        objDetalle.setCosto(item.getPreciocontado());
        objDetalle.setIdarticulo(item.getIdarticulo());
        objDetalle.setPrecio(precio);

        idcotizacion = PedidoCTR.insertPedidoConDetalle(getApplicationContext(), objCabecera, objDetalle);
        if (idcotizacion > 0) {
            PREF_Pedido_EnCurso.setIdPedido(mPrefPedidoEnCurso, idcotizacion);/*Se actualiza el id cotizacion en la sharepreference como pedido por defecto*/
            lista.remove(posicion); //Elimina el articulo (ya que ha sido agregado a la cesta)
            siSuccess = true;
        }

        return siSuccess;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing BuscarArticuloActivity or SendCotizActivity
     * forward and closes the activities above it; edit mode asks first, and any other action value
     * ignores the back press.
     */
    @Override
    public void onBackPressed() {
        switch (mAccion) {
            case Constants.ACCION_CREAR_PEDIDO:
                Intent intent = new Intent(this, BuscarArticuloActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            case Constants.ACCION_MODIFICAR_PEDIDO:
                new AlertDialog.Builder(this)
                        .setTitle("Cancelar Modificación")
                        .setMessage("Se finalizará la modificación sin guardar cambios. ¿Desea continuar?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(getApplicationContext(), SendCotizActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            default:
                break;
        }
    }

    /* INICIO MÉTODOS PARA LA APLICACIÓN */
    private int registrarItemPedido(int idcotizacion) {
        // Returns the result of the last insertOrEditItemPedido call, or 0 when no article has a
        // quantity.
        int cantidadRegistro = 0;

        //En caso de estar modificando la cotizacion se genera un respaldo del detalle (son rollback en caso de cancelar la operacion).
        if(mAccion == Constants.ACCION_MODIFICAR_PEDIDO) {
            // A result of 0 means no backup exists yet for this order; on later confirmations no
            // new backup is taken and unconfirmed lines are removed before the lines below are
            // written again.
            if (PedidoCTR.searchBackupDetalle(getApplicationContext(), idcotizacion) == 0) {
                /*Genera respaldo porque la operación Editar se está usando por primera vez*/
                PedidoCTR.saveBackupDetalleActual(getApplicationContext(), idcotizacion);
            } else {
                //Elimina los items no confirmados
                PedidoCTR.deleteDetalleNoConfirmado(getApplicationContext(), idcotizacion);
            }
        }

        // One detail line per article with a positive quantity, using the same price fallback as
        // registrarPedido except that an empty price is stored back as "0.00"; mAccion is passed
        // along with each line.
        for (Articulo item : lista) {
            if (item.getCantidadTemp() > 0) {
                CotDetalle detalle = new CotDetalle(item);
                if (item.getPrecioMostrado().equals(""))
                    item.setPrecioMostrado("0.00");
                double precio = Double.parseDouble(item.getPrecioMostrado());
                if (precio == 0)
                    precio = item.getPreciocontado(); //Asigna el precio contado (precio por defecto)

                double cantidad = item.getCantidadTemp();
                double costo = item.getPreciocontado();

                detalle.setIdcotizacion(idcotizacion);
                detalle.setPrecio(precio);
                detalle.setCantidad(cantidad);
                detalle.setImporte(cantidad * precio);
                detalle.setCosto(costo); /*precio contado*/
                detalle.setIdarticulo(item.getIdarticulo());

                //Insertar o actualiza detalle
                cantidadRegistro = PedidoCTR.insertOrEditItemPedido(getApplication(), detalle, this.mAccion);
            }
        }
        return cantidadRegistro;
    }

    /* FIN MÉTODOS PARA LA APLICACIÓN */
}
