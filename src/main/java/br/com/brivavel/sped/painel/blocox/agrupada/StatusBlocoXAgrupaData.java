/*
 * Plain filter holder read by StatusBlocoXAgrupa, with no validation of ranges or dates.
 */
package br.com.brivavel.sped.painel.blocox.agrupada;

import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;

import java.util.Date;

public class StatusBlocoXAgrupaData {

    /**
     * The byte field defaults to 0, so a new instance groups by store until setAgrupamento is
     * called.
     */
    public static final byte AGRUPAMENTO_LOJA = 0;
    public static final byte AGRUPAMENTO_DATA = 1;
    /**
     * LISTA_DIVERGENTES skips the zero-count placeholders; the default value of 0 means
     * LISTA_TODOS.
     */
    public static final byte LISTA_TODOS = 0;
    public static final byte LISTA_DIVERGENTES = 1;
    /**
     * Its tipo cadastro filters the count query, and PROCESSO_REDUCAOZ also turns on the PDV range
     * there. The getter's result is dereferenced, so this must be set before find().
     */
    private EnumProcessoBlocoX enmProcesso;
    private int lojaIni;
    private int lojaFim;
    /**
     * Inclusive bounds for the count query; the pending-PDV query widens them to whole months.
     */
    private Date dataIni;
    private Date dataFim;
    /**
     * Applied to the count query only for PROCESSO_REDUCAOZ, and always applied to the pending-PDV
     * query.
     */
    private int pdvIni;
    private int pdvFim;
    private byte agrupamento;
    private byte lista;
    /**
     * Each true flag adds one situation code to the count query's IN list; with all four false,
     * only -1 remains.
     */
    private boolean aguardando;
    private boolean erro;
    private boolean processa;
    private boolean processando;

    public EnumProcessoBlocoX getEnmProcesso() {
        return enmProcesso;
    }

    public void setEnmProcesso(EnumProcessoBlocoX enmProcesso) {
        this.enmProcesso = enmProcesso;
    }

    public int getLojaIni() {
        return lojaIni;
    }

    public void setLojaIni(int lojaIni) {
        this.lojaIni = lojaIni;
    }

    public int getLojaFim() {
        return lojaFim;
    }

    public void setLojaFim(int lojaFim) {
        this.lojaFim = lojaFim;
    }

    public Date getDataIni() {
        return dataIni;
    }

    public void setDataIni(Date dataIni) {
        this.dataIni = dataIni;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public int getPdvIni() {
        return pdvIni;
    }

    public void setPdvIni(int pdvIni) {
        this.pdvIni = pdvIni;
    }

    public int getPdvFim() {
        return pdvFim;
    }

    public void setPdvFim(int pdvFim) {
        this.pdvFim = pdvFim;
    }

    public byte getAgrupamento() {
        return agrupamento;
    }

    public void setAgrupamento(byte agrupamento) {
        this.agrupamento = agrupamento;
    }

    public boolean isAguardando() {
        return aguardando;
    }

    public void setAguardando(boolean aguardando) {
        this.aguardando = aguardando;
    }

    public boolean isErro() {
        return erro;
    }

    public void setErro(boolean erro) {
        this.erro = erro;
    }

    public boolean isProcessa() {
        return processa;
    }

    public void setProcessa(boolean processa) {
        this.processa = processa;
    }

    public boolean isProcessando() {
        return processando;
    }

    public void setProcessando(boolean processando) {
        this.processando = processando;
    }

    public byte getLista() {
        return lista;
    }

    public void setLista(byte lista) {
        this.lista = lista;
    }
}
