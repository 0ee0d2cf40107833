/*
 * Holds the filters that StatusBlocoX turns into its WHERE clause: store, date and PDV ranges, a
 * receipt code, the process type, and one flag per situation to include.
 */
package br.com.brivavel.sped.painel.blocox;

import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;

import java.util.Date;

/**
 * 
 * Filtros da consulta de situação dos processos do Bloco X: lojas, datas,
 * PDVs, recibo e as situações a exibir.
 */
public class StatusBlocoXData
{
  /**
   * Decides both the TIPO_CADASTRO filter and whether the PDV range applies, and it is copied into
   * every Atualizador a search builds.
   */
  private EnumProcessoBlocoX enmProcesso;

  private int lojaIni;

  private int lojaFim;

  private Date dataIni;

  private Date dataFim;

  /**
   * The PDV range is used only when the process is Redução Z.
   */
  private int pdvIni;

  private int pdvFim;

  /**
   * Must be set before a search, since getRecibo trims it and the query tests the result for
   * emptiness.
   */
  private String recibo;

  /**
   * Every flag starts false, and a false flag removes its situation from the search, so callers
   * set to true the situations they want listed.
   */
  private boolean aguardando;
  
  private boolean sucesso;
  
  private boolean erro;
  
  private boolean processa;
  
  private boolean processando;

  public int getLojaIni()
  {
    return lojaIni;
  }

  public void setLojaIni(int lojaIni)
  {
    this.lojaIni = lojaIni;
  }

  public int getLojaFim()
  {
    return lojaFim;
  }

  public void setLojaFim(int lojaFim)
  {
    this.lojaFim = lojaFim;
  }

  public Date getDataIni()
  {
    return dataIni;
  }

  public void setDataIni(Date dataIni)
  {
    this.dataIni = dataIni;
  }

  public Date getDataFim()
  {
    return dataFim;
  }

  public void setDataFim(Date dataFim)
  {
    this.dataFim = dataFim;
  }

  public int getPdvIni()
  {
    return pdvIni;
  }

  public void setPdvIni(int pdvIni)
  {
    this.pdvIni = pdvIni;
  }

  public int getPdvFim()
  {
    return pdvFim;
  }

  public void setPdvFim(int pdvFim)
  {
    this.pdvFim = pdvFim;
  }

  public String getRecibo()
  {
    // Trimming makes a value of only spaces act as no receipt filter.
    return this.recibo.trim();
  }

  public void setRecibo(String recibo)
  {
    this.recibo = recibo;
  }

  public boolean isAguardando()
  {
    return aguardando;
  }

  public void setAguardando(boolean aguardando)
  {
    this.aguardando = aguardando;
  }

  public boolean isSucesso()
  {
    return sucesso;
  }

  public void setSucesso(boolean sucesso)
  {
    this.sucesso = sucesso;
  }

  public boolean isErro()
  {
    return erro;
  }

  public void setErro(boolean erro)
  {
    this.erro = erro;
  }

  public EnumProcessoBlocoX getEnmProcesso()
  {
    return enmProcesso;
  }

  public void setEnmProcesso(EnumProcessoBlocoX enmProcesso)
  {
    this.enmProcesso = enmProcesso;
  }

  public boolean isProcessa()
  {
    return processa;
  }

  public boolean isProcessando()
  {
    return processando;
  }
  
  public void setProcessa(boolean processa)
  {
    this.processa = processa;
  }

  public void setProcessando(boolean processando)
  {
    this.processando = processando;
  }
  
}
