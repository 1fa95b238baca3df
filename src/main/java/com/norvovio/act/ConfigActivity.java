/*
 * Shows and saves two connection settings, an address and a port, through controller_db.
 * initComponents finds the fields, wires Save and Cancel, and then fills the fields from
 * getConfig. Save rejects blank input, stores the values trimmed, and closes the screen only when
 * storage reports success.
 */
package com.norvovio.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvovio.localstorage.controller_db;

public class ConfigActivity extends Activity {

	TextView txDirIp;
	TextView txPuerto;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ly_config);
        initComponents();
	}
     

	private void initComponents(){
		
		txDirIp = (TextView)findViewById(R.id.txDirIP);
		txPuerto = (TextView)findViewById(R.id.txPuerto);		
		
		
		((Button)findViewById(R.id.bt_save_conf)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(txDirIp.getText().toString().trim().equals("") || txPuerto.getText().toString().trim().equals("") ){					
					Toast.makeText(getApplicationContext(), "Debe completar todos los campos",Toast.LENGTH_SHORT).show();
				}
				else{
					
					boolean resp = controller_db.saveConfig(getApplicationContext(), txDirIp.getText().toString().trim(), txPuerto.getText().toString().trim());
					
					if(resp){ 
						Toast.makeText(getApplicationContext(), "Configuración almacenada correctamente.",Toast.LENGTH_SHORT).show(); 
						// On failure the screen stays open with the entered values, so the user
						// can try again.
						ConfigActivity.this.finish();
					}
					else Toast.makeText(getApplicationContext(), "Error al guardar la configuración.",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		((Button)findViewById(R.id.bt_cancel_cf)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ConfigActivity.this.finish();
				
			}
		});
		
		
		
		getConfig();
	}
	
	
	
	private void getConfig(){
		
		String[] respuesta = controller_db.getConfig(getApplicationContext());
		
		// Expects getConfig to return at least two entries, address then port, in the same order
		// saveConfig receives them.
		txDirIp.setText(respuesta[0]);
		txPuerto.setText(respuesta[1]);
		
	}
	

	//METODOS O EVENTOS
	@Override
	public void onBackPressed() {
		// Back behaves like Cancel and closes without saving.
		ConfigActivity.this.finish();
	}
	
	
}
