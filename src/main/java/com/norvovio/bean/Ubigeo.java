package com.norvovio.bean;

import java.util.List;

/**
 * District with its department and province names. It is also the request and reply of the ubigeo
 * sync, whose reply carries the three lists with rpt and msj.
 */
public class Ubigeo {

    private String codDistrito;
    private String descDepartamento;
    private String descProvincia;
    private String descDistrito;
    private List<Departamento> listaDepartamentos;
    private List<Provincia> listaProvincias;
    private List<Distrito> listaDistritos;
    private String token;
    private int rpt;
    private String msj;

    public String getCodDistrito() {
        return codDistrito;
    }

    public void setCodDistrito(String codDistrito) {
        this.codDistrito = codDistrito;
    }

    public void setDescDepartamento(String descDepartamento) {
        this.descDepartamento = descDepartamento;
    }

    public void setDescProvincia(String descProvincia) {
        this.descProvincia = descProvincia;
    }

    public void setDescDistrito(String descDistrito) {
        this.descDistrito = descDistrito;
    }

    public List<Departamento> getListaDepartamentos() {
        return listaDepartamentos;
    }

    public List<Provincia> getListaProvincias() {
        return listaProvincias;
    }

    public List<Distrito> getListaDistritos() {
        return listaDistritos;
    }

    public int getRpt() {
        return rpt;
    }

    public String getMsj() {
        return msj;
    }

    public Ubigeo() {
        super();
    }

    public Ubigeo(String token) {
        super();
        this.token = token;
    }

    /**
     * Text shown and filtered on by the district pickers, e.g. "LIMA - LIMA - MIRAFLORES".
     */
    @Override
    public String toString() {
        return this.descDepartamento + " - " + this.descProvincia + " - " + this.descDistrito;
    }
}
