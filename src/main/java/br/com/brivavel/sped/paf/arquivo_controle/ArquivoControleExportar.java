/*
 * Copies store and ECF data from two database connections into the controlepaf.mdb control file.
 * exportarLojas reads active stores through conBsp and exportarEcfs reads per-terminal totals
 * through conLog. Each export first empties its target table through conMdb and then inserts one
 * row per source row. main reads the two source connections from the console, opens the .mdb file,
 * runs the store export before the ECF export and closes all three connections.
 */
package br.com.brivavel.sped.paf.arquivo_controle;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;

import java.sql.SQLException;

public class ArquivoControleExportar
{
  /**
   * Source of the total_dia rows read by exportarEcfs.
   */
  Conexao conLog;
  /**
   * Source of the lojas rows read by exportarLojas.
   */
  Conexao conBsp;
  /**
   * Target .mdb connection; each export replaces its table's contents here.
   */
  Conexao conMdb;

  public ArquivoControleExportar(Conexao conLog, Conexao conBsp, Conexao conMdb)
  {
    this.conLog = conLog;
    this.conBsp = conBsp;
    this.conMdb = conMdb;
  }

  public void exportarLojas()
  {
    // Emptying the table first stops a repeated run from inserting the same stores a second time.
    excluirLojas();
    SQLCreator sql = new SQLCreator("lojas");
    sql.addCampo("codigo");
    sql.addCampo("cgc");
    sql.addCampo("razaosocial");
    sql.addCampo("endereco");
    sql.addCampo("bairro");
    sql.addCampo("cidade");
    sql.addCampo("uf");
    sql.addCampo("cep");
    sql.addCampo("telefone");
    // The value 1 with the flag true is the same form DavEmitidos uses to build its loja and date
    // conditions.
    sql.addCampo("ativo", "1", true);
    sql.addSort("codigo", true);
    IRecordSet rst = this.conBsp.getRecordSet(sql.getSelect());
    try {
      while (rst.next()) {
        SQLCreator s = new SQLCreator("lojas");
        // Every exported row is written under company code 1.
        s.addCampo("CodigoEmpresa", this.conMdb.toString(1), true);
        s.addCampo("CodigoLoja", this.conMdb.toString(rst.getInt("codigo")), true);
        s.addCampo("Cnpj", this.conMdb.toString(rst.getLong("cgc")));
        s.addCampo("RazaoSocial", this.conMdb.toString(rst.getString("razaosocial")));
        s.addCampo("Endereco", this.conMdb.toString(rst.getString("endereco")));
        s.addCampo("Bairro", this.conMdb.toString(rst.getString("bairro")));
        s.addCampo("Cidade", this.conMdb.toString(rst.getString("cidade")));
        s.addCampo("Estado", this.conMdb.toString(rst.getString("uf")));
        s.addCampo("CEP", this.conMdb.toString(rst.getString("cep")));
        s.addCampo("Telefone", this.conMdb.toString(rst.getString("telefone")));
        this.conMdb.executeSQL(s.getInsert());
      }
      return;
    } finally {
      // This runs on both a normal return and a thrown exception, so the record set is closed
      // either way.
      Funcoes.closeRecordSet(rst);
    }
  }

  public void exportarEcfs()
  {
    excluirECFs();
    // Groups total_dia by store and terminal and keeps the highest serial number and grand total
    // of each pair. Two rows for store 1, terminal 2, with gt_final 100 and 250 export 250.
    SQLCreator sql = new SQLCreator("total_dia");
    sql.addCampo("loja");
    sql.addCampo("num_pdv");
    sql.addCampo("max(numerodefabricacao) as numerodefabricacao");
    sql.addCampo("max(gt_final) as gt_final");
    sql.addGroupBy("loja");
    sql.addGroupBy("num_pdv");
    sql.addSort("loja", true);
    sql.addSort("num_pdv", true);
    IRecordSet rst = this.conLog.getRecordSet(sql.getSelect());
    try {
      while (rst.next()) {
        SQLCreator s = new SQLCreator("ECFS");
        s.addCampo("CodigoEmpresa", this.conMdb.toString(1), true);
        s.addCampo("CodigoLoja", this.conMdb.toString(rst.getInt("loja")), true);
        s.addCampo("CodigoEcf", this.conMdb.toString(rst.getInt("num_pdv")));
        s.addCampo("NumeroSerie", this.conMdb.toString(rst.getString("numerodefabricacao")));
        s.addCampo("GtAtual", this.conMdb.toString(rst.getDouble("gt_final")));
        // The seal and technical intervention fields have no source here, so they get an empty
        // string and 0.
        s.addCampo("Lacre", this.conMdb.toString(""));
        s.addCampo("AtestadoIntervencaoTecnica", this.conMdb.toString(0));
        this.conMdb.executeSQL(s.getInsert());
      }
      return;
    } finally {
      Funcoes.closeRecordSet(rst);
    }
  }

  /**
   * Deletes every ECFS row. Any result of zero or more counts as success, even when nothing was
   * deleted.
   */
  protected boolean excluirECFs() {
    SQLCreator sql = new SQLCreator("ECFS");
    if (this.conMdb.executeSQL(sql.getDelete()) >= 0) {
      return true;
    }
    return false;
  }

  protected boolean excluirLojas() {
    SQLCreator sql = new SQLCreator("Lojas");
    if (this.conMdb.executeSQL(sql.getDelete()) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Opens controlepaf.mdb. Open errors are only printed, and the connection object is returned
   * either way.
   */
  private static Conexao getNovaConMdb()
  {
    Conexao con = new Conexao();
    con.setTipoConexao(EnmBancoDadosTipo.JMSACESS.getTipo());
    con.setBanco("controlepaf.mdb");
    try {
      con.openConexao();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return con;
  }

  /**
   * Stores are exported before ECFs, and the three connections are closed after both exports
   * finish.
   */
  public static void main(String[] args)
    throws SQLException
  {
    System.out.println("Digite os dados da conexão do VM_DATABSP");
    Conexao conBsp = ConexaoConsole.getConexao("VM_DATABSP");
    System.out.println("Digite os dados da conexão do VM_LOG");
    Conexao conLog = ConexaoConsole.getConexao("VM_LOG");
    Conexao conMdb = getNovaConMdb();
    System.out.println("Importando Registros");
    System.out.println("Aguarde");
    ArquivoControleExportar arq = new ArquivoControleExportar(conLog, conBsp, conMdb);
    arq.exportarLojas();
    arq.exportarEcfs();
    System.out.println("Registros Importados com Sucesso!");
    conMdb.close();
    conLog.close();
    conBsp.close();
  }
}
