/*
 * Holds a file name, creation-date text, client name and numeric creation timestamp, and orders
 * instances by that timestamp so that sorting puts the lower tscreacion first.
 */
package com.norvovio.bean;

public class Archivo implements Comparable<Archivo> {
String nombre,fchCreacion,nombreCliente;
Long tscreacion;

	public Archivo(String nombre, String fchCreacion) {
		super();
		this.nombre = nombre;
		this.fchCreacion = fchCreacion;

	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getFchCreacion() {
		return fchCreacion;
	}

	public void setFchCreacion(String fchCreacion) {
		this.fchCreacion = fchCreacion;
	}



	public Long getTscreacion() {
		return tscreacion;
	}



	public void setTscreacion(Long tscreacion) {
		this.tscreacion = tscreacion;
	}



	public String getNombreCliente() {
		return nombreCliente;
	}



	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	/**
	 * Both objects need tscreacion set, because the constructor leaves it null and unboxing null
	 * throws NullPointerException. Equality uses longValue() because == on two Long objects would
	 * compare identity. For example, 5 vs 9 gives -1 and 9 vs 9 gives 0.
	 */
	@Override
	public int compareTo(Archivo archivo) {
		return getTscreacion()<archivo.getTscreacion() ? -1:
				getTscreacion().longValue()==archivo.getTscreacion().longValue() ? 0 : 1;
	}


}
