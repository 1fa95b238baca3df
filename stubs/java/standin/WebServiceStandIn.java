/*
 * STAND-IN, written for running the app here. It replaces two servers that can't be had here:
 * the company web service (every call of com.norvovio.util.ApiClient, under /ghws_v33/rest/)
 * and the public RUC/DNI lookup (/sunat/v1/ruc?numero= and /sunat/v1/dni?numero=).
 * It is not the real service. It loads its starting data from a plain JSON file
 * (stubs/data.json) and keeps what the app sends in memory while it runs.
 *
 * Start: java standin.WebServiceStandIn [port, default 8080] [data file, default stubs/data.json]
 * Tests: HttpServer s = WebServiceStandIn.start(0, "stubs/data.json"); ... s.stop(0);
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class WebServiceStandIn {

    static final String WS = "/ghws_v33/rest/";
    public static final String LOOKUP = "/sunat/v1/";
    /** The client text fields a save copies from what the app sends (idruta too). */
    static final String[] CAMPOS_CLIENTE = {"nombres", "apellidos", "direccion", "telefono", "telefono2",
            "telefono3", "telefono4", "ruc", "ubigeo"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    /** token -> idempleado, one per login. */
    private final Map<String, Integer> sesiones = new HashMap<>();
    private final JsonArray operaciones = new JsonArray();
    private final JsonArray depositos = new JsonArray();

    private WebServiceStandIn(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/data.json";
        HttpServer server = start(port, dataFile);
        int p = server.getAddress().getPort();
        System.out.println("Stand-in: http://127.0.0.1:" + p + WS + " and http://127.0.0.1:" + p + LOOKUP);
    }

    /** Starts a stand-in on 127.0.0.1 (port 0: a free port) with fresh data read from dataFile. */
    public static HttpServer start(int port, String dataFile) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
            WebServiceStandIn standIn = new WebServiceStandIn(JsonParser.parseString(json).getAsJsonObject());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext(WS, standIn::servicio);
            server.createContext(LOOKUP, standIn::consulta);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- web service

    private synchronized void servicio(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(WS.length());
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            responder(ex, 400, estado(-1, "Cuerpo JSON no válido."));
            return;
        }
        try {
            JsonElement reply = atender(op, body);
            responder(ex, reply == null ? 404 : 200, reply);
        } catch (RuntimeException e) {
            responder(ex, 500, estado(-1, "Error interno: " + e));
        }
    }

    private JsonElement atender(String op, JsonObject body) {
        // These bodies carry no token (the app fills none in them), so they are not checked.
        switch (op) {
            case "usuario/login": return login(body);
            case "cliente/save": return guardarClientes(body);
            case "cotizacion/save": return guardarOperaciones(body, "COTIZACION");
            case "cotizacion/savePedido": return guardarOperaciones(body, "PEDIDO");
            case "deposito/save": return guardarDeposito(body);
            default: break;
        }
        // Every other call carries the session token: in its body, or in each element of saveauth's list.
        JsonArray enviada = arreglo(body, "list");
        String error = errorDeToken(op.equals("usuario/saveauth") && enviada.size() > 0 ? enviada.get(0).getAsJsonObject() : body);
        switch (op) {
            case "usuario/statusus": return error != null ? estado(-1, error) : estado(1, "Acceso autorizado.");
            case "usuario/upaccess": return error != null ? estado(-1, error) : cambiarAcceso(body);
            case "usuario/saveauth": return error != null ? estado(-1, error) : guardarAutorizaciones(enviada);
            case "usuario/getall": return lista("usuario", error, usuarios());
            case "usuario/getauthuser": {
                int idusuario = entero(body, "idusuario");   // 0: the authorizations of every user
                return lista("autorizacion", error, filtrar("autorizaciones", a -> idusuario == 0 || entero(a, "idusuario") == idusuario));
            }
            case "usuario/getallpermissions": return lista("permiso", error, copia("permisos"));
            case "articulo/getall": return lista("articulo", error, copia("articulos"));
            case "ruta/getall": return lista("ruta", error, copia("rutas"));
            case "caja/getall": return lista("caja", error, copia("cajas"));
            case "cliente/getall": return lista("cliente", error, clientes());
            case "cliente/getaddress": {
                int idpersona = entero(body, "idpersona");   // 0: every address
                return lista("direccion", error, filtrar("direcciones", d -> idpersona == 0 || entero(d, "idpersona") == idpersona));
            }
            case "historial/getallbyroute": return lista("historial", error, historialDeRuta(entero(body, "idruta")));
            case "historial/getallhistorialcompra": return lista("historialCompra", error, copia("historialCompra"));
            case "ubigeo/getall": return ubigeo(error);
            default: return null;
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject u = buscar("usuarios", x -> texto(x, "alias").equalsIgnoreCase(texto(body, "alias").trim()));
        if (u == null || !texto(u, "clave").equals(texto(body, "clave"))) {
            return estado(-1, "Usuario o clave incorrectos.");
        }
        if (entero(u, "estado") != 1) {
            return estado(-1, "Acceso denegado. Comuníquese con el administrador.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sesiones.put(token, entero(u, "idempleado"));
        JsonObject reply = sinClave(u);
        reply.addProperty("token", token);
        reply.addProperty("rpt", 1);
        reply.addProperty("msj", "Bienvenido " + texto(u, "nombres") + ".");
        return reply;
    }

    /** null when the token belongs to a login of a user whose access is still allowed, else the message. */
    private String errorDeToken(JsonObject body) {
        Integer idempleado = sesiones.get(texto(body, "token"));
        if (idempleado == null) {
            return "Sesión no válida. Inicie sesión nuevamente.";
        }
        JsonObject u = buscar("usuarios", x -> entero(x, "idempleado") == idempleado);
        return entero(u, "estado") == 1 ? null : "Su acceso ha sido denegado. Comuníquese con el administrador.";
    }

    private JsonObject cambiarAcceso(JsonObject body) {
        JsonObject u = buscar("usuarios", x -> entero(x, "idempleado") == entero(body, "idempleado"));
        if (u == null) {
            return estado(-1, "Empleado no encontrado.");
        }
        boolean permitido = entero(body, "estado") == 1;
        u.addProperty("estado", permitido ? 1 : 0);
        return estado(1, "Acceso de " + texto(u, "alias") + (permitido ? " autorizado." : " denegado."));
    }

    private JsonObject guardarAutorizaciones(JsonArray enviada) {
        for (JsonElement e : enviada) {
            JsonObject a = e.getAsJsonObject();
            if (buscar("usuarios", u -> entero(u, "idempleado") == entero(a, "idusuario")) == null
                    || buscar("permisos", p -> entero(p, "idpermiso") == entero(a, "idpermiso")) == null) {
                return estado(-1, "Empleado o permiso no encontrado.");
            }
        }
        for (JsonElement e : enviada) {
            JsonObject a = e.getAsJsonObject();
            JsonObject guardada = buscar("autorizaciones",
                    x -> entero(x, "idusuario") == entero(a, "idusuario") && entero(x, "idpermiso") == entero(a, "idpermiso"));
            if (guardada == null) {
                guardada = new JsonObject();
                guardada.addProperty("idusuario", entero(a, "idusuario"));
                guardada.addProperty("idpermiso", entero(a, "idpermiso"));
                data.getAsJsonArray("autorizaciones").add(guardada);
            }
            guardada.addProperty("estado", entero(a, "estado") == 1 ? 1 : 0);
        }
        return estado(1, "Autorizaciones registradas correctamente.");
    }

    /** Saves the posted clients (new ones get a server id) and replies with them; the app matches them by ruc. */
    private JsonObject guardarClientes(JsonObject body) {
        JsonArray guardados = new JsonArray();
        for (JsonElement e : arreglo(body, "list")) {
            JsonObject c = e.getAsJsonObject();
            if (completo(c)) {
                JsonObject guardado = buscarCliente(entero(c, "idcliente"), c);
                if (guardado == null) {
                    guardado = nuevoCliente();
                }
                copiarCampos(c, guardado);
                guardados.add(conRuta(guardado));
            }
        }
        return lista("cliente", guardados.size() == 0 ? "No se recibieron clientes válidos." : null, guardados);
    }

    /** The server's client with that id, else the one with c's ruc; null when neither is found. */
    private JsonObject buscarCliente(int idcliente, JsonObject c) {
        String ruc = texto(c, "ruc").trim();
        JsonObject r = buscar("clientes", x -> idcliente > 0 && entero(x, "idcliente") == idcliente);
        return r != null || ruc.isEmpty() ? r : buscar("clientes", x -> texto(x, "ruc").equals(ruc));
    }

    /** The client of a quotation or deposit: found as in buscarCliente, else registered from c when c is complete. */
    private JsonObject clienteDeOperacion(int idcliente, JsonObject c) {
        JsonObject r = buscarCliente(idcliente, c);
        if (r == null && completo(c)) {
            r = nuevoCliente();
            copiarCampos(c, r);
        }
        return r;
    }

    private JsonObject nuevoCliente() {
        JsonObject c = new JsonObject();
        c.addProperty("idcliente", siguienteId("clientes", "idcliente"));
        data.getAsJsonArray("clientes").add(c);
        return c;
    }

    private static void copiarCampos(JsonObject desde, JsonObject cliente) {
        for (String campo : CAMPOS_CLIENTE) {
            cliente.addProperty(campo, texto(desde, campo));
        }
        cliente.addProperty("idruta", entero(desde, "idruta"));
    }

    private static boolean completo(JsonObject c) {
        return !texto(c, "ruc").trim().isEmpty() && !texto(c, "nombres").trim().isEmpty();
    }

    /** Stores quotations (tipo COTIZACION) or orders (PEDIDO), all or none. */
    private JsonObject guardarOperaciones(JsonObject body, String tipo) {
        JsonArray enviada = arreglo(body, "list");
        if (enviada.size() == 0) {
            return estado(-1, "No se recibieron operaciones.");
        }
        for (JsonElement e : enviada) {
            JsonObject o = e.getAsJsonObject();
            JsonArray detalle = arreglo(o, "detalle");
            if (detalle.size() == 0) {
                return estado(-1, "La operación " + entero(o, "idcotizacion") + " no tiene artículos.");
            }
            for (JsonElement d : detalle) {
                int idarticulo = entero(d.getAsJsonObject(), "idarticulo");
                if (buscar("articulos", a -> entero(a, "idarticulo") == idarticulo) == null) {
                    return estado(-1, "El artículo " + idarticulo + " no existe.");
                }
            }
            if (buscarCliente(entero(o, "idcliente"), objeto(o, "cliente")) == null && !completo(objeto(o, "cliente"))) {
                return estado(-1, "La operación " + entero(o, "idcotizacion") + " no tiene cliente.");
            }
        }
        for (JsonElement e : enviada) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonObject cliente = clienteDeOperacion(entero(o, "idcliente"), objeto(o, "cliente"));
            o.addProperty("idservidor", operaciones.size() + 1);
            o.addProperty("operacion", tipo);
            o.addProperty("idcliente", entero(cliente, "idcliente"));
            operaciones.add(o);
        }
        String que = tipo.equals("PEDIDO") ? "Pedidos registrados" : "Cotizaciones registradas";
        return estado(1, que + " en el sistema: " + enviada.size() + ".");
    }

    private JsonObject guardarDeposito(JsonObject body) {
        if (decimal(body, "montoDeposito") <= 0 || texto(body, "nroOperacion").trim().isEmpty()) {
            return estado(-1, "El depósito necesita monto y número de operación.");
        }
        JsonObject cliente = clienteDeOperacion(entero(body, "idCliente"), objeto(body, "cliente"));
        if (cliente == null) {
            return estado(-1, "Cliente del depósito no encontrado.");
        }
        JsonObject d = body.deepCopy();
        d.remove("cliente");
        d.addProperty("idDeposito", depositos.size() + 1);
        d.addProperty("idCliente", entero(cliente, "idcliente"));
        depositos.add(d);
        return estado(1, "Depósito registrado correctamente.");
    }

    private JsonArray usuarios() {
        JsonArray r = new JsonArray();
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            r.add(sinClave(u.getAsJsonObject()));
        }
        return r;
    }

    private JsonArray clientes() {
        JsonArray r = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("clientes")) {
            r.add(conRuta(c.getAsJsonObject()));
        }
        return r;
    }

    /** A copy of the client with descruta, the name of its route. */
    private JsonObject conRuta(JsonObject c) {
        JsonObject r = c.deepCopy();
        JsonObject ruta = buscar("rutas", x -> entero(x, "idruta") == entero(c, "idruta"));
        r.addProperty("descruta", ruta == null ? "" : texto(ruta, "nombre"));
        return r;
    }

    /** The price history of the clients on that route; each row carries the route. */
    private JsonArray historialDeRuta(int idruta) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("historial")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject c = buscar("clientes", x -> entero(x, "idcliente") == entero(h, "idcliente"));
            if (c != null && entero(c, "idruta") == idruta) {
                JsonObject fila = h.deepCopy();
                fila.addProperty("idruta", idruta);
                r.add(fila);
            }
        }
        return r;
    }

    private JsonObject ubigeo(String error) {
        if (error != null) {
            return estado(-1, error);
        }
        JsonObject r = estado(1, "Ubigeo obtenido correctamente.");
        r.add("listaDepartamentos", copia("departamentos"));
        r.add("listaProvincias", copia("provincias"));
        r.add("listaDistritos", copia("distritos"));
        return r;
    }

    // ---------------------------------------------------------------- RUC/DNI lookup

    private synchronized void consulta(HttpExchange ex) throws IOException {
        String tipo = ex.getRequestURI().getPath().substring(LOOKUP.length());
        String numero = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&")) {
            if (par.startsWith("numero=")) {
                numero = URLDecoder.decode(par.substring(7), "UTF-8");
            }
        }
        String padron = tipo.equals("ruc") ? "padronRuc" : tipo.equals("dni") ? "padronDni" : null;
        String n = numero;
        JsonObject e = padron == null ? null : buscar(padron, x -> texto(x, "numero").equals(n));
        if (e == null) {
            responder(ex, 404, null);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("nombre", texto(e, "nombre"));
        reply.addProperty("direccion", texto(e, "direccion"));
        responder(ex, 200, reply);
    }

    // ---------------------------------------------------------------- helpers

    private void responder(HttpExchange ex, int code, JsonElement reply) throws IOException {
        byte[] bytes = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static JsonObject estado(int rpt, String msj) {
        JsonObject r = new JsonObject();
        r.addProperty("rpt", rpt);
        r.addProperty("msj", msj);
        return r;
    }

    /** A list reply {key:[...]}: the first element carries rpt and msj; on error it is the only element. */
    private static JsonObject lista(String key, String error, JsonArray items) {
        JsonObject r = new JsonObject();
        if (error != null) {
            items = new JsonArray();
            items.add(estado(-1, error));
        } else if (items.size() > 0) {
            items.get(0).getAsJsonObject().addProperty("rpt", 1);
            items.get(0).getAsJsonObject().addProperty("msj", "Registros obtenidos: " + items.size() + ".");
        }
        r.add(key, items);
        return r;
    }

    private JsonArray copia(String nombre) {
        return data.getAsJsonArray(nombre).deepCopy();
    }

    private JsonArray filtrar(String nombre, Predicate<JsonObject> condicion) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(nombre)) {
            if (condicion.test(e.getAsJsonObject())) {
                r.add(e.deepCopy());
            }
        }
        return r;
    }

    private JsonObject buscar(String nombre, Predicate<JsonObject> condicion) {
        for (JsonElement e : data.getAsJsonArray(nombre)) {
            if (condicion.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int siguienteId(String nombre, String campo) {
        int max = 0;
        for (JsonElement e : data.getAsJsonArray(nombre)) {
            max = Math.max(max, entero(e.getAsJsonObject(), campo));
        }
        return max + 1;
    }

    private static JsonObject sinClave(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("clave");
        return r;
    }

    private static boolean vacio(JsonObject o, String campo) {
        return o == null || !o.has(campo) || o.get(campo).isJsonNull();
    }

    private static String texto(JsonObject o, String campo) {
        return vacio(o, campo) ? "" : o.get(campo).getAsString();
    }

    private static int entero(JsonObject o, String campo) {
        return vacio(o, campo) ? 0 : o.get(campo).getAsInt();
    }

    private static double decimal(JsonObject o, String campo) {
        return vacio(o, campo) ? 0 : o.get(campo).getAsDouble();
    }

    private static JsonObject objeto(JsonObject o, String campo) {
        return vacio(o, campo) || !o.get(campo).isJsonObject() ? new JsonObject() : o.getAsJsonObject(campo);
    }

    private static JsonArray arreglo(JsonObject o, String campo) {
        return vacio(o, campo) || !o.get(campo).isJsonArray() ? new JsonArray() : o.getAsJsonArray(campo);
    }
}
