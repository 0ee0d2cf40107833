/*
 * Prints a text report of the DAVs issued by one store over a date range. Depending on the
 * GERAL.PAFELETRO parameter, it reads either the vw_dav view through an INTEGRACAO connection or
 * the dav_emitido table through the given connection. Callers set the store and both dates before
 * print runs. run prints the report and then closes the inherited output, so the report can be
 * produced as a Runnable.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.io.IOException;
import java.util.Date;

public class DavEmitidos extends Saida implements Runnable
{
  private Conexao con = new Conexao();
  /**
   * Starts as an unopened Conexao, so the close at the end of print has an object even when no
   * integration connection is fetched.
   */
  private Conexao conInt = new Conexao();

  private Date data = null;
  private Date dataFim = null;
  private int loja = 0;
  private boolean pafEletro = false;

  public DavEmitidos(Conexao conBsp)
  {
    this.con.setConexao(conBsp);
  }

  public void print()
    throws IOException
  {
    IRecordSet rst;
    // Any value containing S, such as SIM, selects the integration view.
    this.pafEletro = Funcoes.getParametro("GERAL.PAFELETRO").contains("S");

    if (this.pafEletro) {
      this.conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
      SQLCreator sql = new SQLCreator("vw_dav");
      sql.addCampo("loja", this.conInt.toString(this.loja), true);

      sql.addCampo("data", this.conInt.toString(this.data), true, ">=");
      // The end bound is the day after dataFim and is exclusive, so the whole last day is
      // included. A dataFim of 29/07 gives data < 30/07.
      sql.addCampo("data", this.conInt.toString(UtilDate.addDiasData(this.dataFim, 1)), true, "<");
      sql.addCampo("*");
      sql.addSort("CODIGO", true);
      rst = this.conInt.getRecordSet(sql.getSelect());
    } else {
      SQLCreator sql = new SQLCreator("dav_emitido");
      sql.addCampo("loja", this.con.toString(this.loja), true);

      sql.addCampo("data", this.con.toString(this.data), true, ">=");
      sql.addCampo("data", this.con.toString(UtilDate.addDiasData(this.dataFim, 1)), true, "<");
      sql.addCampo("*");
      sql.addSort("CODIGO", true);
      rst = this.con.getRecordSet(sql.getSelect());
    }

    super.print(" \r\n");
    super.print("DAV Emitidos\r\n");
    super.print(" \r\n");

    super.print("Periodo de ");
    super.print(UtilDate.format(this.data, "dd/MM/yyyy") + " ate ");
    super.print(UtilDate.format(this.dataFim, "dd/MM/yyyy") + "\r\n");

    // These column widths match the per-row prints below.
    super.print("Numero", 14);
    super.print("Data", 9);
    super.print("Titulo", 7);
    super.print("Valor", 11);
    super.print("COO", 6);
    super.print("\r\n");

    while (rst.next()) {
      // The store number times 1000000000 plus CODIGO: store 1 with CODIGO 57 gives 1000000057,
      // padded to 0001000000057.
      String vrNumero = Funcoes.format(rst.getLong("CODIGO") + 
        this.loja * 1000000000L, "0000000000000");
      String vrData = UtilDate.format(rst.getDate("data"), "dd/MM/yy");
      String vrValor = Funcoes.format(rst.getDouble("valor"), "###,##0.00");
      String vrCoo = Funcoes.format(rst.getLong("COO_VENDA"), "000000");

      super.print(vrNumero, 14);
      super.print(vrData, 9);
      super.print(rst.getString("Titulo"), 7);
      super.print(Funcoes.fill(vrValor, " ", 10), 11);
      // A zero COO leaves that column blank.
      if (rst.getLong("COO_VENDA") != 0L)
        super.print(vrCoo, 6);
      super.print("\r\n");
    }
    super.print(" \r\n");
    super.print(" \r\n");
    super.print(" \r\n");
    // Closes the record set and conInt; the connection passed to the constructor stays open for
    // the caller.
    rst.close();
    rst = null;
    this.conInt.close();
  }

  private static Conexao getConBsp() {
    return ConexaoConsole.getConexao(DavEmitidos.class.getCanonicalName());
  }

  /**
   * An IOException from print is only printed, and the output is then not closed.
   */
  @Override
  public void run()
  {
    try {
      print();
      super.getOut().close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public Date getData()
  {
    return this.data;
  }

  public void setData(Date data)
  {
    this.data = data;
  }

  public int getLoja() {
    return this.loja;
  }

  public void setLoja(int loja) {
    this.loja = loja;
  }

  public Date getDataFim() {
    return this.dataFim;
  }

  public void setDataFim(Date dataFim) {
    this.dataFim = dataFim;
  }

  /**
   * Manual run for store 1 over the dates below, using a connection entered on the console.
   */
  public static void main(String[] args)
    throws IOException
  {
    DavEmitidos obj = new DavEmitidos(getConBsp());
    obj.setData(UtilDate.strToDate("28/07/2001", "dd/MM/yyyy"));
    obj.setDataFim(UtilDate.strToDate("29/07/2011", "dd/MM/yyyy"));
    obj.setLoja(1);
    obj.print();
  }
}
