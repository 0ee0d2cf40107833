/*
 * Builds a fixed-width text export of the movement of one loja and pdv between data and datafim,
 * reading one .mdb database per day, named LG plus the day as MMddyy, from the folder in path.
 * print normalises the range, finds the first day whose LG file exists, opens con on it and then
 * hands off either to printDia or to printDiaNaoFechado. printDia walks the days once per record
 * type, R01 through R07, and reopens con for every day that has a file. R01 stores the model,
 * MfAdicional and user number in fields that R04 to R07 reuse. Those later methods swap ModeloEcf
 * for question marks on rows whose signature fails and restore it from TempModeloEcf afterwards,
 * while store, product and ECF lookups go through conDataBsp and payment names through conParam.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.jna.VBDate;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;
import br.com.brivavel.visualstore.ecf.componente.ECFComponente;
import br.com.brivavel.visualstore.tlog.cadastro.CupomNaoFiscal;
import br.com.brivavel.visualstore.tlog.cadastro.EntOperTroco;
import br.com.brivavel.visualstore.tlog.cadastro.FinalizadoraDet;
import br.com.brivavel.visualstore.tlog.cadastro.ImpostoDia;
import br.com.brivavel.visualstore.tlog.cadastro.ItemVenda;
import br.com.brivavel.visualstore.tlog.cadastro.Reabastecimento;
import br.com.brivavel.visualstore.tlog.cadastro.TotalCupom;
import br.com.brivavel.visualstore.tlog.cadastro.TotalDia;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;
import br.com.brivavel.visualstore.utils.AutomacaoFast;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Runnable so the export can run on its own thread: run calls print and then closes the Saida
 * output. Callers on the current thread can call print directly, as main does.
 */
public class MovimentacoesMdb extends Saida implements Runnable {
    /**
     * Connection to the LG database of the day being printed. print and printDia repoint it with
     * setConexao before each day's queries, so every R method reads whatever day getDataAux names.
     */
    private Conexao con;
    /**
     * Wrapper around the connection passed to the constructor. It serves the store, product, ECF
     * and developer lookups and builds literals in getFinalizadorasDesc.
     */
    private Conexao conDataBsp;
    /**
     * Wrapper around the parameter connection; getFinalizadorasDesc queries it for the
     * FINALIZADORAS table.
     */
    private Conexao conParam;
    private Map<String, String> parametros = new HashMap<String, String>();
    private int loja;
    private short pdv;
    private Date data;
    private Date datafim;
    /**
     * Day cursor shared by all R methods. Each query filters on getDataAux, so callers must set it
     * to the day whose LG connection is open in con.
     */
    private Date dataaux;
    /**
     * Starts true and turns false the first time the Clientes query throws. After that,
     * getNomeClienteByCpf skips that lookup for the rest of this instance's life.
     */
    private boolean tabelacliente;
    /**
     * Model text printed on R04 to R07 lines. A row with a failed signature overwrites it with 20
     * question marks, and each row ends by restoring it from TempModeloEcf, so one bad row does
     * not mask the next.
     */
    private String ModeloEcf = "";
    private String MfAdicional = "";
    private String NumeroUsuario = "";
    /**
     * Unchanged copy of the 20-character model set by printDiaR01, read only to restore ModeloEcf.
     */
    private String TempModeloEcf = "";
    /**
     * Folder holding the LG files. It is concatenated directly with the file name, so it needs its
     * trailing separator, and an empty path makes ExisteLG report no file for every day.
     */
    private String path;
    /**
     * Connection type handed to Conexao.setTipoConexao for LG databases. With 0, getNovaConexaoMdb
     * returns null instead of opening anything.
     */
    private byte tipoconex;
    
    /**
     * Stores the given connections inside fresh Conexao wrappers, and con stays a bare Conexao
     * until print points it at a day's LG file. Defaults leave loja, pdv and tipoconex at 0 and
     * path empty, so the range, pdv, path and tipoconex must be set before print.
     */
    public MovimentacoesMdb(Conexao conDataBsp, Conexao conParam) {
      con = new Conexao();
      this.conDataBsp = new Conexao();
      this.conDataBsp.setConexao(conDataBsp);
      this.conParam = new Conexao();
      this.conParam.setConexao(conParam);
      loja = 0;
      pdv = 0;
      data = null;
      datafim = null;
      dataaux = null;
      tabelacliente = true;
      path = "";
      tipoconex=0;
  }

    /**
     * Entry point; data and datafim must be set. It scans forward from data to the first day with
     * an LG file, opens con on it, writes either the full range or the unclosed-day variant, and
     * stops. When no day has a file, or the chosen writer produced nothing, it throws
     * RuntimeException.
     */
    public void print() throws IOException {
      // Both bounds pass through UtilDate.getMontaDateHora with the same 01/01/1970 reference.
      // They are therefore built the same way before being compared as VBDate doubles and printed
      // in R01.
      data=UtilDate.getMontaDateHora(data,UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
      datafim = UtilDate.getMontaDateHora(datafim,UtilDate.strToDate("01/01/1970", "dd/MM/yyyy"));
      setDataAux(data);
      // Advances one day at a time while datafim is not before the cursor. A start after the end
      // skips the loop entirely and ends in the exception below.
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(!ExisteLG(getDataAux())){
        	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
          }else{
        	  // con must point at the found day's file before checkMovtoZDia runs, because that
        	  // check queries con.
        	  con.setConexao(getNovaConexaoMdb(getDataAux()));
        	  // A range of two or more days always goes to printDia. For a single day, printDia is
        	  // used only when total_dia already holds a row for data; otherwise
        	  // printDiaNaoFechado builds the header from the ECF, store and developer
        	  // registrations.
        	  if (!data.equals(datafim) || checkMovtoZDia()) //verificar aqui se a data inicial é difente de fim e o dia da data inicial não fechou
                printDia();
              else
                printDiaNaoFechado();
        	  // Only the first day with a file triggers printing here; printDia walks the whole
        	  // range itself, restarting the cursor at data.
        	  break;
          }
      }
      // Also reached when no LG file exists anywhere in the range, since then nothing was printed.
      if(super.isEmpty()){
    	  throw new RuntimeException("Sem movimentação");
  	  }
  }
   
    /**
     * Writes the single R01 header line from the first total_dia row of the current day and pdv.
     * It also fills the shared MfAdicional, ModeloEcf, TempModeloEcf and NumeroUsuario fields that
     * R04 to R07 print. With no total_dia row nothing is written, and those fields keep their
     * previous values, which are empty strings on a fresh instance.
     */
    private void printDiaR01() throws IOException {
      SQLCreator sql = new SQLCreator("total_dia");
      sql.addCampo("DATA");
      sql.addCampo("NUM_CUPOM");
      sql.addCampo("NUM_REDUCAO");
      sql.addCampo("VENDA_BRUTA");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("MODELOECFLIDO");
      sql.addCampo("MARCAECFLIDO");
      sql.addCampo("TIPOECFLIDO");
      sql.addCampo("MFADICIONAL");
      sql.addCampo("NROORDEMUSUARIO");
      sql.addCampo("VERSAOPDV");
      sql.addCampo("VERSAOSB");
      sql.addCampo("DATAHORAGRAVSB");
      sql.addCampo("CRO");
      sql.addCampo("DATAEMISSAO");
      sql.addCampo("ASSINA");
      sql.addCampo("MD5EXEC");
      sql.addCampo("NOMEPAF");
      sql.addCampo("CNPJDESENVOLVEDOR");
      sql.addCampo("CNPJUSUARIO");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addSort("data", true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      if (rst.next()) {
        // formatatexto cuts or pads the value to one character, so the column is always one wide.
        setMfAdicional(formatatexto(rst.getString("mfadicional"), 1));
        // The model is trimmed, then fixed at 20 characters. The same value goes to TempModeloEcf
        // so later rows can restore it after a failed signature.
        setModeloEcf(formatatexto(rst.getString("modeloecflido").trim(), 20));
        setTempModeloEcf(formatatexto(rst.getString("modeloecflido").trim(), 20));
        // NroOrdemUsuario becomes two digits; for example, 3 gives 03.
        setNumeroUsuario(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
        if (getMfAdicional().equals(""))
          setMfAdicional(" ");
        // TotalDia.validSignature checks ASSINA against the row's own totals, counters, serial and
        // registration numbers. A false result does not stop the line; it only replaces the model
        // column with question marks.
        boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst.getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst.getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst.getString("NOMEPAF"), (long)rst.getDouble("CNPJDESENVOLVEDOR"), (long)rst.getDouble("CNPJUSUARIO"));
        super.print("R01");
        super.print(rst.getString("NUMERODEFABRICACAO"), 20);
        super.print(getMfAdicional());
        super.print(rst.getString("TIPOECFLIDO"), 7);
        super.print(rst.getString("MARCAECFLIDO"), 20);
        if (assina)
          super.print(getModeloEcf());
        else
          super.print("????????????????????", 20);
        super.print(rst.getString("VERSAOSB"), 10);
        super.print(UtilDate.format(rst.getDate("DATAHORAGRAVSB"), "yyyyMMddHHmmss"));
        super.print(Funcoes.format(pdv, "000"));
        AutomacaoAuxiliar lojaInfo = new AutomacaoAuxiliar(conDataBsp);
        String inscEst = lojaInfo.getInscestadual();
        // Dots, slashes and hyphens are removed. Anything left that is not numeric aborts the
        // whole export with RuntimeException.
        inscEst = inscEst.replaceAll("[./-]", "");
        if (!Funcoes.isNumber(inscEst))
          throw new RuntimeException("Valor inválido, inscEst");
        // The number is zero-padded to 14 digits, so 12345 becomes 00000000012345, and mid keeps
        // the first 14 characters.
        inscEst = Funcoes.mid(Funcoes.format(Long.valueOf(inscEst).longValue(), "00000000000000"), 0, 14);
        super.print(Funcoes.format((long)rst.getDouble("CNPJUSUARIO"), "00000000000000"));
        super.print(inscEst);
        // pafMovtos returns an array read by index. Entries 1 and 2 are parsed as longs and
        // zero-padded to 14 digits, so they must hold only digits or Long.parseLong throws
        // NumberFormatException; entry 0 is printed as 40 characters of text.
        String desenInfo[] = lojaInfo.pafMovtos((long)rst.getDouble("CNPJDESENVOLVEDOR"));
        super.print(Funcoes.format((long)rst.getDouble("CNPJDESENVOLVEDOR"), "00000000000000"));
        super.print(Funcoes.format(Long.parseLong(desenInfo[1]), "00000000000000"));
        super.print(Funcoes.format(Long.parseLong(desenInfo[2]), "00000000000000"));
        super.print(desenInfo[0], 40);
        super.print(rst.getString("NOMEPAF"), 40);
        super.print(rst.getString("VERSAOPDV"), 10);
        super.print(rst.getString("MD5EXEC"), 32);
        // The period printed is the requested range, data to datafim, not the day the row came
        // from.
        super.print(UtilDate.format(data, "yyyyMMdd"));
        super.print(UtilDate.format(datafim, "yyyyMMdd"));
        super.print("0106");
        super.print("\r\n");
      }
      rst.close();
  }
  
    /**
     * Writes one R02 line per total_dia row of the current day and pdv, carrying the row's
     * counters and gross sales. The model column depends only on TotalDia.validSignature for that
     * row.
     */
    private void printDiaR02() throws IOException {
      SQLCreator sql = new SQLCreator("TOTAL_DIA");
      sql.addCampo("DATA");
      sql.addCampo("NUM_PDV");
      sql.addCampo("NUM_CUPOM");
      sql.addCampo("NUM_REDUCAO");
      sql.addCampo("VENDA_BRUTA");
      sql.addCampo("DATAEMISSAO");
      sql.addCampo("CRO");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("MD5EXEC");
      sql.addCampo("NOMEPAF");
      sql.addCampo("CNPJDESENVOLVEDOR");
      sql.addCampo("CNPJUSUARIO");
      sql.addCampo("MFADICIONAL");
      sql.addCampo("MODELOECFLIDO");
      sql.addCampo("NROORDEMUSUARIO");
      sql.addCampo("ASSINA");
      sql.addCampo("NUM_PDV", con.toString(pdv), true);
      sql.addCampo("DATA", con.toString(getDataAux()), true, "=");
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      rst = con.getRecordSet(sql.getSelect());
      while (rst.next()) {
        boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst.getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst.getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst.getString("NOMEPAF"), (long)rst.getDouble("CNPJDESENVOLVEDOR"), (long)rst.getDouble("CNPJUSUARIO"));
        super.print("R02");
        super.print(rst.getString("NUMERODEFABRICACAO"), 20);
        super.print(rst.getString("mfadicional"), 1);
        if (assina)
          super.print(rst.getString("modeloecflido"), 20);
        else
          super.print("????????????????????", 20);
        super.print(Funcoes.format(rst.getInt("NROORDEMUSUARIO"), "00"));
        super.print(Funcoes.format(rst.getInt("NUM_REDUCAO"), "000000"));
        super.print(Funcoes.format(rst.getInt("NUM_CUPOM"), "000000"));
        // CRO is read as a double and formatted to six digits.
        super.print(Funcoes.format(rst.getDouble("CRO"), "000000"));
        super.print(UtilDate.format(rst.getDate("DATA"), "yyyyMMdd"));
        super.print(UtilDate.format(rst.getDate("DATAEMISSAO"), "yyyyMMddHHmmss"));
        // Money goes out in cents: a VENDA_BRUTA of 1234.56 times 100 is 123456, printed as
        // 00000000123456 in 14 digits.
        super.print(Funcoes.format(rst.getDouble("VENDA_BRUTA") * 100D, "00000000000000"));
        super.print("S");
        super.print("\r\n");
      }
      rst.close();
  }
  
    /**
     * For each total_dia row of the current day, writes R03 lines in this order. First comes one
     * line each for descontos, cancelamentos and CANCELAMENTOSISSQN when positive, then one OPNF
     * line for the day's cash inputs and one AT line for surcharges on non-cancelled coupons. Last
     * comes one line per imposto_dia row, and zero totals produce no line.
     */
    private void printDiaR03() throws IOException {
      SQLCreator sql = new SQLCreator("total_dia");
      sql.addCampo("*");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addSort("data", true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      rst = con.getRecordSet(sql.getSelect());
      while (rst.next()) {
    	  boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst.getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst.getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst.getString("NOMEPAF"), (long)rst.getDouble("CNPJDESENVOLVEDOR"), (long)rst.getDouble("CNPJUSUARIO"));
        // The repeated blocks differ only in the 7-character label and the amount. Each amount is
        // printed in cents with 13 digits, so 15.50 becomes 0000000001550.
        if (rst.getDouble("descontos") > 0.0D) {
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            super.print(rst.getString("modeloecflido"), 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          super.print("DT     ");
          super.print(Funcoes.format(rst.getDouble("descontos") * 100D, "0000000000000"));
          super.print("\r\n");
        }
        if (rst.getDouble("cancelamentos") > 0.0D) {
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            super.print(rst.getString("modeloecflido"), 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          super.print("Can-T  ");
          super.print(Funcoes.format(rst.getDouble("cancelamentos") * 100D, "0000000000000"));
          super.print("\r\n");
        }
        if (rst.getDouble("CANCELAMENTOSISSQN") > 0.0D) {
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            super.print(rst.getString("modeloecflido"), 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          super.print("Can-S  ");
          super.print(Funcoes.format(rst.getDouble("CANCELAMENTOSISSQN") * 100D, "0000000000000"));
          super.print("\r\n");
        }
        // OPNF adds the day's sums of fundo_troco, reabastecimento valor and retirada valor: 100 +
        // 50 + 20 gives 170, printed as 0000000017000. Each sub-query filters on this row's data
        // and on pdv.
        double valorEntrada = 0.0D;
        SQLCreator sqlI = new SQLCreator("ent_oper_troco");
        sqlI.addCampo("sum(fundo_troco) as SumValor");
        sqlI.addCampo("num_pdv", con.toString(pdv), true);
        sqlI.addCampo("data", con.toString(rst.getDate("data")), true);
        IRecordSet rstInt = con.getRecordSet(sqlI.getSelect());
        if (rstInt.next())
          valorEntrada = rstInt.getDouble("SumValor");
        rstInt.close();
        sqlI = new SQLCreator("reabastecimento");
        sqlI.addCampo("sum(valor) as SumValor");
        sqlI.addCampo("num_pdv", con.toString(pdv), true);
        sqlI.addCampo("data", con.toString(rst.getDate("data")), true);
        rstInt = con.getRecordSet(sqlI.getSelect());
        if (rstInt.next())
          valorEntrada += rstInt.getDouble("SumValor");
        rstInt.close();
        sqlI = new SQLCreator("retirada");
        sqlI.addCampo("sum(valor) as SumValor");
        sqlI.addCampo("num_pdv", con.toString(pdv), true);
        sqlI.addCampo("data", con.toString(rst.getDate("data")), true);
        rstInt = con.getRecordSet(sqlI.getSelect());
        if (rstInt.next())
          valorEntrada += rstInt.getDouble("SumValor");
        rstInt.close();
        if (valorEntrada > 0.0D) {
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            super.print(rst.getString("modeloecflido"), 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          super.print("OPNF   ");
          super.print(Funcoes.format(valorEntrada * 100D, "0000000000000"));
          super.print("\r\n");
        }
        // Only coupons with cancelado 0 count toward the AT total. The line is skipped when the
        // sum is zero or the query returns no row.
        sqlI = new SQLCreator("total_cupom");
        sqlI.addCampo("sum(Acrescimo) as  SumValor");
        sqlI.addCampo("num_pdv", con.toString(pdv), true);
        sqlI.addCampo("data", con.toString(rst.getDate("data")), true);
        sqlI.addCampo("cancelado", con.toString(0), true);
        rstInt = con.getRecordSet(sqlI.getSelect());
        if (rstInt.next() && rstInt.getDouble("SumValor") > 0.0D) {
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            super.print(rst.getString("modeloecflido"), 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          super.print("AT     ");
          super.print(Funcoes.format(rstInt.getDouble("SumValor") * 100D, "0000000000000"));
          super.print("\r\n");
        }
        rstInt.close();
        sqlI = new SQLCreator("imposto_dia");
        sqlI.addCampo("*");
        sqlI.addCampo("num_pdv", con.toString(pdv), true);
        sqlI.addCampo("data", con.toString(rst.getDate("data")), true);
        // The for-update prints the line break, so each imposto_dia row yields exactly one
        // terminated R03 line.
        for (rstInt = con.getRecordSet(sqlI.getSelect()); rstInt.next(); super.print("\r\n")) {
          // The tax line keeps the model only when both the day's signature and this imposto_dia
          // row's signature check out; either failure prints 20 question marks.
          boolean retAssinatura = ImpostoDia.validSignature(rstInt.getString("ASSINA"), (float)rstInt.getDouble("ALIQUOTA"), rstInt.getString("TRIBUTACAO"), rst.getInt("num_reducao"), rst.getString("numerodefabricacao"));
          super.print("R03");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(rst.getString("mfadicional"), 1);
          if (assina)
            if (retAssinatura)
              super.print(rst.getString("modeloecflido"), 20);
            else
              super.print("????????????????????", 20);
          else
            super.print("????????????????????", 20);
          super.print(Funcoes.format(rst.getInt("NroOrdemUsuario"), "00"));
          super.print(Funcoes.format(rst.getInt("num_reducao"), "000000"));
          String tipoImposto = rstInt.getString("TRIBUTACAO").toUpperCase();
          if (!tipoImposto.trim().equals("")) {
            super.print(tipoImposto, 3);
            if (tipoImposto.contains("F") | tipoImposto.contains("I") | tipoImposto.contains("N"))
              super.print(" ", 4);
            else
              super.print(Funcoes.format(rstInt.getDouble("ALIQUOTA") * 100D, "0000"));
          } else {
            super.print(tipoImposto, 7);
          }
          super.print(Funcoes.format(rstInt.getDouble("base_calculo") * 100D, "0000000000000"));
        }

        rstInt.close();
      }
      rst.close();
  }
  
    /**
     * Writes one R04 line per total_cupom row of the current day and pdv, ordered by data, pdv and
     * coupon number. MfAdicional, ModeloEcf and NumeroUsuario come from the fields set by
     * printDiaR01, so R01 must run first.
     */
    private void printDiaR04() throws IOException {
      SQLCreator sql = new SQLCreator("total_cupom");
      sql.addCampo("data");
      sql.addCampo("num_pdv");
      sql.addCampo("num_cupom");
      sql.addCampo("venda_bruta");
      sql.addCampo("descontos");
      sql.addCampo("descontoitem");
      sql.addCampo("cancelamentos");
      sql.addCampo("acrescimo");
      sql.addCampo("dataabertura");
      sql.addCampo("cpfcnpjcliente");
      sql.addCampo("cancelado");
      sql.addCampo("nroccf");
      sql.addCampo("tipoacrescimo");
      sql.addCampo("assina");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addSort("data", true);
      sql.addSort("num_pdv", true);
      sql.addSort("num_cupom", true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      // After every coupon, the loop prints the line break and restores ModeloEcf from
      // TempModeloEcf, undoing any question marks set for that coupon.
      for (; rst.next(); super.print("\r\n"), setModeloEcf(getTempModeloEcf())) {
        // The customer name is looked up on con before the line starts. A CPFCNPJCLIENTE of 0 or
        // less skips every lookup and prints an empty name at width 40.
        String nomeCliente = getNomeClienteByCpf((long)rst.getDouble("CPFCNPJCLIENTE"), loja, rst.getDate("data"), pdv, rst.getInt("NUM_CUPOM"));
        // CANCELADO is passed to the signature check as 1 or 0; a failed check only masks the
        // model.
        boolean retAssinatura = TotalCupom.validSignature(rst.getString("ASSINA"), Integer.parseInt(Funcoes.iif(rst.getBoolean("CANCELADO"), "1", "0")), (float)rst.getDouble("DESCONTOITEM"), (float)rst.getDouble("CANCELAMENTOS"), (float)rst.getDouble("DESCONTOS"), (float)rst.getDouble("VENDA_BRUTA"), rst.getInt("NUM_CUPOM"), rst.getInt("NROCCF"), rst.getString("NUMERODEFABRICACAO"));
        if (!retAssinatura)
          setModeloEcf(formatatexto("????????????????????", 20));
        super.print("R04");
        super.print(rst.getString("NUMERODEFABRICACAO"), 20);
        super.print(getMfAdicional());
        super.print(getModeloEcf());
        super.print(getNumeroUsuario());
        super.print(Funcoes.format(rst.getInt("nroccf"), "000000"));
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        // Any exception while reading or formatting dataabertura falls back to the coupon's data.
        try {
          super.print(UtilDate.format(rst.getDate("dataabertura"), "yyyyMMdd"));
        } catch (Exception e) {
          super.print(UtilDate.format(rst.getDate("data"), "yyyyMMdd"));
        }
        // A cancelled coupon prints zero here. Otherwise the value is venda_bruta minus acrescimo,
        // cancelamentos and descontoitem: 100 - 5 - 10 - 2 = 83, printed as 00000000008300.
        if (rst.getBoolean("cancelado")) {
          super.print(Funcoes.format(0, "00000000000000"));
        } else
        {
          super.print(Funcoes.format((rst.getDouble("venda_bruta") - rst.getDouble("acrescimo") - rst.getDouble("cancelamentos") - rst.getDouble("descontoitem")) * 100D, "00000000000000"));
        }
        super.print(Funcoes.format(rst.getDouble("descontos") * 100D, "0000000000000"));
        super.print("V");
        super.print(Funcoes.format(rst.getDouble("acrescimo") * 100D, "0000000000000"));
        super.print("V");
        double valor = 0.0D;
        // The total is venda_bruta minus descontos, cancelamentos and descontoitem, and it is
        // computed for cancelled coupons too: 100 - 3 - 10 - 2 gives 85, printed as
        // 00000000008500.
        valor = (rst.getDouble("venda_bruta") - rst.getDouble("Descontos") - rst.getDouble("Cancelamentos")) - rst.getDouble("DescontoItem");
        super.print(Funcoes.format(valor * 100D, "00000000000000"));
        if (rst.getBoolean("cancelado"))
          super.print("S");
        else
          super.print("N");
        super.print("0000000000000");
        // TipoAcrescimo 1 prints A, 2 prints D, and any other value prints a single space.
        switch (rst.getInt("TipoAcrescimo")) {
        case 1:
          super.print("A");
          break;

        case 2:
          super.print("D");
          break;

        default:
          super.print(" ");
          break;
        }
        super.print(nomeCliente, 40);
        super.print(Funcoes.format((long)rst.getDouble("cpfcnpjcliente"), "00000000000000"));
      }

      rst.close();
  }
  
/**
 * Adds to the item's own desconto the DESCONTO of the first ITEM_DESCONTO row matching the cursor
 * day, pdv, coupon and sequence, or returns desconto unchanged when none matches. For example,
 * 1.00 with a 0.50 row gives 1.50. It reads through con, so it uses whichever day is open at the
 * time.
 */
private double retornaDesconto(int cupom, int sequencial, double desconto) throws IOException {   
    SQLCreator sql = new SQLCreator("ITEM_DESCONTO");
    sql.addCampo("DESCONTO");
    sql.addCampo("DATA", con.toString(getDataAux()), true);
    sql.addCampo("NUM_PDV", con.toString(pdv), true);
    sql.addCampo("NUM_CUPOM", con.toString(cupom), true);
    sql.addCampo("SEQUENCIAL", con.toString(sequencial), true);
    IRecordSet rst = con.getRecordSet(sql.getSelect());
    if (rst.next()) {
        return desconto + rst.getDouble("desconto");
    }
    return desconto;
}

/**
 * Writes one R05 line per item_venda row of the current day and pdv, ordered by pdv, coupon and
 * sequence. Product description, packaging and the own-production flag come from conDataBsp
 * through AutomacaoAuxiliar. The model column is masked for an item whose ItemVenda signature
 * fails and is restored at the end of every printed item.
 */
private void printDiaR05() throws IOException {
    SQLCreator sql = new SQLCreator("ITEM_VENDA");
    sql.addCampo("NUM_PDV");
    sql.addCampo("NUM_CUPOM");
    sql.addCampo("SEQUENCIAL");
    sql.addCampo("COD_INTERNO");
    sql.addCampo("COD_AUTOMACAO");
    sql.addCampo("DIG_AUTOMACAO");
    sql.addCampo("SEQUENCIA");
    sql.addCampo("PERC_IMPOSTO");
    sql.addCampo("TRIBUTACAO");
    sql.addCampo("PRECO_TOTAL");
    sql.addCampo("PRECO_VENDA");
    sql.addCampo("DESCONTO");
    sql.addCampo("QUANTIDADE");
    sql.addCampo("CANCELADO");
    sql.addCampo("NROCCF");
    sql.addCampo("NUMERODEFABRICACAO");
    sql.addCampo("REGRACALCULO");
    sql.addCampo("ASSINA");
    sql.addCampo("DATA", con.toString(getDataAux()), true, "=");
    sql.addCampo("NUM_PDV", con.toString(pdv), true);
    // Rows with CANCELADO of 2 or more are left out. Further down, 0 prints N and any other kept
    // value prints S.
    sql.addCampo("CANCELADO", con.toString(2), true, "<");
    sql.addSort("NUM_PDV", true);
    sql.addSort("NUM_CUPOM", true);
    sql.addSort("SEQUENCIAL", true);
    IRecordSet rst = con.getRecordSet(sql.getSelect());
    while (rst.next()) {
        // Items whose cod_automacao is 999999999 are skipped entirely and print no line.
        if ((long) rst.getDouble("cod_automacao") == 999999999L) {
            continue;
        }
        AutomacaoAuxiliar prod = new AutomacaoAuxiliar(conDataBsp);
        String descproduto = prod.getDescProduto((long) rst.getDouble("COD_INTERNO"));
        // The packaging lookup uses COD_INTERNO together with the item's sequencia.
        String embproduto = prod.getEmgalagem((long) rst.getDouble("COD_INTERNO"), rst.getInt("sequencia"));
        boolean retAssinatura = ItemVenda.validSignature(rst.getString("ASSINA"), rst.getShort("CANCELADO"), rst.getFloat("PERC_IMPOSTO"), rst.getString("TRIBUTACAO"), (float) rst.getDouble("PRECO_TOTAL"), (float) rst.getDouble("PRECO_VENDA"), rst.getFloat("QUANTIDADE"),rst.getShort("DIG_AUTOMACAO"),(long) rst.getDouble("COD_AUTOMACAO"),(float)rst.getDouble("NROCCF"), rst.getInt("NUM_CUPOM"),rst.getString("NUMERODEFABRICACAO"));
        if (!retAssinatura) {
            setModeloEcf(formatatexto("????????????????????", 20));
        }
        super.print("R05");
        super.print(rst.getString("NUMERODEFABRICACAO"), 20);
        super.print(getMfAdicional());
        super.print(getModeloEcf());
        super.print(getNumeroUsuario());
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        super.print(Funcoes.format(rst.getDouble("nroccf"), "000000"));
        super.print(Funcoes.format(rst.getInt("sequencial"), "000"));
        // The product column is cod_automacao in 13 digits followed by dig_automacao, then fixed
        // at 14 characters: 789 with digit 5 gives 00000000007895.
        super.print(formatatexto(Funcoes.format(((long) rst.getDouble("cod_automacao")), "0000000000000") + rst.getInt("dig_automacao"), 14));
        super.print(descproduto, 100);
        // Quantity goes out in thousandths with 7 digits, so 1.5 becomes 0001500.
        super.print(Funcoes.format((rst.getDouble("quantidade") * 1000), "0000000"));
        super.print(embproduto, 3);
        super.print(Funcoes.format((rst.getDouble("preco_venda") * 100), "00000000"));
        // The discount column includes any extra ITEM_DESCONTO amount found by retornaDesconto.
        super.print(Funcoes.format(retornaDesconto(rst.getInt("num_cupom"), rst.getInt("sequencial"),rst.getDouble("desconto")) * 100, "00000000"));        
        super.print("00000000");
        // The net value is preco_total minus the item's desconto column: 10.00 - 1.00 gives 9.00,
        // printed as 00000000000900.
        double valorLiq = rst.getDouble("preco_total") - rst.getDouble("desconto");
        super.print(Funcoes.format(valorLiq * 100, "00000000000000"));
        String tipoImposto = rst.getString("TRIBUTACAO").toUpperCase();
        if (!tipoImposto.trim().equals("")) {
            super.print(tipoImposto, 3);
            // Same tax-code layout as the R03 tax lines, with perc_imposto as the rate.
            if (tipoImposto.contains("F") | tipoImposto.contains("I") | tipoImposto.contains("N")) {
                super.print(" ", 4);
            } else {
                super.print(Funcoes.format(rst.getDouble("perc_imposto") * 100, "0000"));
            }
        } else {
            super.print(tipoImposto, 7);
        }
        if (rst.getInt("cancelado") == 0) {
            super.print("N");
        } else {
            super.print("S");
        }
        super.print("0000000");
        super.print("0000000000000");
        super.print("0000000000000");
        super.print(rst.getString("REGRACALCULO"), 1);
        // P is printed only when cod_automacao is non-zero and AutomacaoAuxiliar reports own
        // production for it; everything else prints T.
        if (((long) rst.getDouble("cod_automacao")) != 0 && prod.isProducaoPropria((long) rst.getDouble("cod_automacao"))) {
            super.print("P");
        } else {
            super.print("T");
        }
        super.print("3");
        super.print("2");
        super.print("\r\n");
        setModeloEcf(getTempModeloEcf());
    }

    rst.close();
}
  
  /**
   * Writes one R06 line per cupom_naofiscal row of the current day and pdv, ordered by data, pdv,
   * coupon and sequence. The model is masked whenever a row's CupomNaoFiscal signature fails.
   */
  private void printDiaR06() throws IOException {
      SQLCreator sql = new SQLCreator("cupom_naofiscal");
      sql.addCampo("*");
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      // The IN filter keeps only tipo 6, 7 and 9, so for these rows the switch below reaches only
      // its CC, CN and RG branches.
      sql.addCampo("tipo", "(6,7,9)", true, " IN ");
      sql.addSort("data", true);
      sql.addSort("num_pdv", true);
      sql.addSort("num_cupom", true);
      sql.addSort("sequencial", true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      // Each pass ends by printing the line break and restoring ModeloEcf.
      for (; rst.next(); super.print("\r\n"), setModeloEcf(getTempModeloEcf())) {
    	boolean retAssinatura = CupomNaoFiscal.validSignature(rst.getString("ASSINA"), rst.getDate("DATAFECHAMENTO"), rst.getShort("TIPO"), rst.getInt("CDC"), rst.getInt("GNF"), rst.getInt("NUM_CUPOM"),rst.getString("NUMERODEFABRICACAO"));
        if (!retAssinatura)
          setModeloEcf(formatatexto("????????????????????", 20));
        super.print("R06");
        super.print(rst.getString("NUMERODEFABRICACAO"), 20);
        super.print(getMfAdicional());
        super.print(getModeloEcf());
        super.print(getNumeroUsuario());
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
        super.print(Funcoes.format(rst.getInt("GRG"), "000000"));
        super.print(Funcoes.format(rst.getInt("CDC"), "0000"));
        // Each listed tipo maps to a two-letter code; any other value prints an empty string at
        // width 2.
        switch (rst.getInt("tipo")) {
        case 1:
        case 2:
        case 3:
        case 4:
          super.print("CM");
          break;

        case 5:
          super.print("RV");
          break;

        case 6:
          super.print("CC");
          break;

        case 7:
          super.print("CN");
          break;

        case 8:
          super.print("NC");
          break;

        case 9:
          super.print("RG");
          break;

        default:
          super.print("", 2);
          break;
        }
        super.print(UtilDate.format(rst.getDate("datafechamento"), "yyyyMMddHHmmss"));
      }

      rst.close();
  }
  
    /**
     * Writes R07 lines for the current day and pdv from one UNION query over FINALIZADORA_DET,
     * ENT_OPER_TROCO and REABASTECIMENTO. The constant TABELA column, 1, 2 or 3, tells the loop
     * which source a row came from and which signature check applies. Each branch masks the model
     * on failure and restores it after its line.
     */
    private void printDiaR07() throws IOException {
      SQLCreator sql = new SQLCreator("total_dia");
      String strsql = "";
      // The LEFT JOIN brings TOTAL_CUPOM.TROCO onto every payment line with the same data, pdv and
      // coupon. Payments whose coupon has no TOTAL_CUPOM row still appear, with a null TROCO.
      sql = new SQLCreator("FINALIZADORA_DET F LEFT JOIN TOTAL_CUPOM T ON F.DATA = T.DATA and F.NUM_PDV = T.NUM_PDV and F.NUM_CUPOM = T.NUM_CUPOM");
      sql.addCampo("F.DATA");
      sql.addCampo("F.NUMERODEFABRICACAO");
      sql.addCampo("F.ASSINA");
      sql.addCampo("F.NUM_PDV");
      sql.addCampo("F.NUM_CUPOM");
      sql.addCampo("F.TipoUso");
      sql.addCampo("F.COD_FINALIZ");
      sql.addCampo("F.VALOR");
      sql.addCampo("(F.SEQUENCIAL) as SEQ");
      sql.addCampo("T.TROCO as TROCO");
      sql.addCampo("F.CANCELADO");
      sql.addCampo("F.CCF");
      sql.addCampo("F.GNF");
      // Every branch of the UNION selects the same 14 columns in the same order, filling the ones
      // its table lacks with constants. A new column must therefore be added to all three selects.
      sql.addCampo("(1) as TABELA");
      sql.addCampo("F.data", con.toString(getDataAux()), true, "=");
      sql.addCampo("F.num_pdv", con.toString(pdv), true);
      strsql = strsql + sql.getSelect();
      // This is UNION rather than UNION ALL, so rows identical in every selected column merge into
      // one.
      strsql = strsql + " union ";
      sql = new SQLCreator("ENT_OPER_TROCO EO");
      sql.addCampo("EO.DATA as data");
      sql.addCampo("EO.NUMERODEFABRICACAO");
      sql.addCampo("EO.ASSINA");
      sql.addCampo("EO.NUM_PDV");
      sql.addCampo("EO.NUM_CUPOM");
      sql.addCampo("(1) as TipoUso");
      sql.addCampo("(0) as COD_FINALIZ");
      sql.addCampo("EO.FUNDO_TROCO as VALOR");
      sql.addCampo("(0) as SEQ");
      sql.addCampo("(0) as TROCO");
      sql.addCampo("(0) as CANCELADO");
      sql.addCampo("(0) as CCF");
      sql.addCampo("EO.GNF");
      sql.addCampo("(2) as TABELA");
      sql.addCampo("EO.data", con.toString(getDataAux()), true, "=");
      sql.addCampo("EO.num_pdv", con.toString(pdv), true);
      strsql = strsql + sql.getSelect();
      strsql = strsql + " union ";
      sql = new SQLCreator("REABASTECIMENTO R");
      sql.addCampo("R.DATA as data");
      sql.addCampo("R.NUMERODEFABRICACAO");
      sql.addCampo("R.ASSINA");
      sql.addCampo("R.NUM_PDV");
      sql.addCampo("R.NUM_CUPOM");
      sql.addCampo("(1) as TipoUso");
      sql.addCampo("(0) as COD_FINALIZ");
      sql.addCampo("R.VALOR");
      sql.addCampo("(0) as SEQ");
      sql.addCampo("(0) as TROCO");
      sql.addCampo("(0) as CANCELADO");
      sql.addCampo("(0) as CCF");
      sql.addCampo("R.GNF");
      sql.addCampo("(3) as TABELA");
      sql.addCampo("R.data", con.toString(getDataAux()), true, "=");
      sql.addCampo("R.num_pdv", con.toString(pdv), true);
      // Only reabastecimento rows with cod_finalizadora above 0 take part.
      sql.addCampo("R.cod_finalizadora", con.toString(0), true, ">");
      strsql = strsql + sql.getSelect();
      // Rows come out by date, coupon number and SEQ. Fund and replenishment rows carry SEQ 0, so
      // within a coupon number they sort before its payment lines.
      strsql = strsql + " ORDER BY F.DATA, F.NUM_CUPOM, SEQ ";
      IRecordSet rst = con.getRecordSet(strsql);
      // Descriptions are loaded once per call and indexed by payment code, so cod_finaliz must
      // stay between 0 and 49 to fit the 50-entry array.
      String finaliz[] = getFinalizadorasDesc();
      while (rst.next())
        switch (rst.getInt("TABELA")) {
        case 1:
        	boolean retAssinatura = FinalizadoraDet.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("CCF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"), rst.getInt("cod_finaliz"), rst.getDouble("VALOR"), rst.getDate("data"));
          if (!retAssinatura)
            setModeloEcf(formatatexto("????????????????????", 20));
          double val = rst.getDouble("valor");
          // Looks up the coupon's highest FINALIZADORA_DET sequence, and only the payment line
          // with that sequence has the coupon's change subtracted. Payments of 50 and 60 with
          // TROCO 10 therefore print 50.00 and 50.00.
          sql = new SQLCreator("FINALIZADORA_DET");
          sql.addCampo("max(SEQUENCIAL) as SEQUENCIA");
          sql.addCampo("data", con.toString(rst.getDate("DATA")), true);
          sql.addCampo("num_pdv", con.toString(pdv), true);
          sql.addCampo("num_cupom", con.toString(rst.getInt("num_cupom")), true);
          IRecordSet rstMax = con.getRecordSet(sql.getSelect());
          if (rstMax.next() && rst.getInt("SEQ") == rstMax.getInt("SEQUENCIA"))
            val -= rst.getDouble("TROCO");
          rstMax.close();
          super.print("R07");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(getMfAdicional());
          super.print(getModeloEcf());
          super.print(getNumeroUsuario());
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print(Funcoes.format(rst.getInt("CCF"), "000000"));
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print(finaliz[rst.getInt("cod_finaliz")], 15);
          super.print(Funcoes.format(val * 100D, "0000000000000"));
          // A cancelled payment repeats its value in the next amount column; otherwise that column
          // is zeros.
          if (rst.getInt("cancelado") != 0) {
            super.print("S");
            super.print(Funcoes.format(val * 100D, "0000000000000"));
          } else {
            super.print("N");
            super.print("0000000000000");
          }
          super.print("\r\n");
          setModeloEcf(getTempModeloEcf());
          break;

        // Fund rows from ENT_OPER_TROCO print a zero CCF and the fixed 15-character label
        // DINHEIRO, and are never flagged cancelled. REABASTECIMENTO rows below use the same
        // layout with their own signature check.
        case 2:
          boolean retAssinaturaTroco = EntOperTroco.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
          if (!retAssinaturaTroco)
            setModeloEcf(formatatexto("????????????????????", 20));
          super.print("R07");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(getMfAdicional());
          super.print(getModeloEcf());
          super.print(getNumeroUsuario());
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print("000000");
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print("DINHEIRO       ");
          super.print(Funcoes.format(rst.getDouble("valor") * 100D, "0000000000000"));
          super.print("N");
          super.print("0000000000000");
          super.print("\r\n");
          setModeloEcf(getTempModeloEcf());
          break;

        case 3:
          boolean retAssinaturaReabastecimento = Reabastecimento.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
          if (!retAssinaturaReabastecimento)
            setModeloEcf(formatatexto("????????????????????", 20));
          super.print("R07");
          super.print(rst.getString("NUMERODEFABRICACAO"), 20);
          super.print(getMfAdicional());
          super.print(getModeloEcf());
          super.print(getNumeroUsuario());
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print("000000");
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print("DINHEIRO       ");
          super.print(Funcoes.format(rst.getDouble("valor") * 100D, "0000000000000"));
          super.print("N");
          super.print("0000000000000");
          super.print("\r\n");
          setModeloEcf(getTempModeloEcf());
          break;
        }
      rst.close();
    }
  
  /**
   * Writes the complete export for the range. One R01 line comes from the first day with an LG
   * file, then R02 to R07 are each written in their own pass over every day from data to datafim.
   * Output is grouped by record type, not by day, and each pass reopens con for every day whose
   * file exists and skips days without one.
   */
  private void printDia() throws IOException {
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {

        // R01 is written once, from the first day with a file; break leaves the cursor on that
        // day.
        if (ExisteLG(getDataAux())) {
      	  con.setConexao( getNovaConexaoMdb(getDataAux()));
      	  printDiaR01();
      	  break;
        }
        setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
      // Each pass resets the cursor to data, because the previous pass left it past datafim.
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao( getNovaConexaoMdb(getDataAux()));
    		  printDiaR02();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao(getNovaConexaoMdb(getDataAux()));
    		  printDiaR03();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
     
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao(getNovaConexaoMdb(getDataAux()));
    		  printDiaR04();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
        }
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao( getNovaConexaoMdb(getDataAux()));
    		  printDiaR05();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao(getNovaConexaoMdb(getDataAux()));
    		  printDiaR06();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
      setDataAux(data);
      while (VBDate.datetodouble(datafim) >= VBDate.datetodouble(getDataAux())) {
    	  if(ExisteLG(getDataAux())){
    		  con.setConexao(getNovaConexaoMdb(getDataAux()));
    		  printDiaR07();
    	  }
    	  setDataAux(UtilDate.addDiasData(getDataAux() , 1));
      }
  }
 
    /**
     * Writes the export for a single day that has no total_dia row yet. R01 is built from the ECF,
     * store and developer registrations in conDataBsp, and R04 to R07 from the day's LG tables,
     * with register values held in locals instead of the shared fields. No signature checks are
     * made, so no column is masked, and no R02 or R03 lines are written. A registration that
     * cannot be loaded aborts with RuntimeException carrying its error message.
     */
    private void printDiaNaoFechado() throws IOException {
      String mfadicional = "";
      String modeloecf = "";
      String numerousuario = "";
      String numeroFabricacao = "";
      // The user id is set on conDataBsp before the ECF component is built on it; the same number
      // is passed to Lojas below.
      conDataBsp.setUsuario(999999);
      ECFComponente ecf = new ECFComponente(conDataBsp);
      // editarCorrespondente loads the ECF of this loja and pdv into ecf.data; false aborts with
      // that component's message.
      if (!ecf.editarCorrespondente(loja, pdv))
        throw new RuntimeException(ecf.data.erros.getMensagem());
      mfadicional = formatatexto(ecf.data.getMfadicional(), 1);
      modeloecf = formatatexto(ecf.data.getModeloDesc(), 20);
      // Serial number and model are fixed at 20 characters, MfAdicional at 1, and the user number
      // at two digits.
      numeroFabricacao = formatatexto(ecf.data.getNumerofabricacao(), 20);
      numerousuario = Funcoes.format(ecf.data.getNroordemusuario(), "00");
      if (mfadicional.equals(""))
        mfadicional = " ";
      super.print("R01");
      super.print(numeroFabricacao);
      super.print(mfadicional);
      super.print(ecf.data.getTipoEcf(), 7);
      super.print(ecf.data.getMarca(), 20);
      super.print(modeloecf);
      super.print(ecf.data.getVersaosb(), 10);
      super.print(UtilDate.format(ecf.data.getDatahoragravsb(), "yyyyMMddHHmmss"));
      super.print(Funcoes.format(pdv, "000"));
      Lojas lojaInfo = new Lojas(conDataBsp, 999999);
      if (!lojaInfo.editar(loja))
        throw new RuntimeException(lojaInfo.data.erros.getMensagem());
      String inscEst = lojaInfo.data.getInscestadual();
      inscEst = inscEst.replaceAll("[./-]", "");
      if (!Funcoes.isNumber(inscEst))
        throw new RuntimeException("Valor inválido, inscEst");
      inscEst = Funcoes.mid(Funcoes.format(Long.valueOf(inscEst).longValue(), "00000000000000"), 0, 14);
      super.print(Funcoes.format(lojaInfo.data.getCgc(), "00000000000000"));
      super.print(inscEst);
      Desenvolvedor desenInfo = new Desenvolvedor(conDataBsp);
      if (!desenInfo.carregar())
        throw new RuntimeException(desenInfo.data.erros.getMensagem());
      super.print(Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"));
      super.print(Funcoes.format(desenInfo.data.getInscestadual(), "00000000000000"));
      super.print(Funcoes.format(desenInfo.data.getInscmunicipal(), "00000000000000"));
      super.print(desenInfo.data.getRazaosocial(), 40);
      super.print(desenInfo.data.getNomePafecf(), 40);
      super.print(ecf.data.getVersaopdv(), 10);
      super.print(ecf.data.getMd5exe(), 32);
      super.print(UtilDate.format(data, "yyyyMMdd"));
      super.print(UtilDate.format(datafim, "yyyyMMdd"));
      super.print("0106");
      super.print("\r\n");
      // Same R04 layout as printDiaR04, with two differences: the customer document is read with
      // getLong, and a cancelled coupon also prints a zero total.
      SQLCreator sql = new SQLCreator("total_cupom");
      sql.addCampo("data");
      sql.addCampo("num_pdv");
      sql.addCampo("num_cupom");
      sql.addCampo("venda_bruta");
      sql.addCampo("descontos");
      sql.addCampo("descontoitem");
      sql.addCampo("cancelamentos");
      sql.addCampo("acrescimo");
      sql.addCampo("dataabertura");
      sql.addCampo("cpfcnpjcliente");
      sql.addCampo("cancelado");
      sql.addCampo("nroccf");
      sql.addCampo("tipoacrescimo");
      sql.addCampo("assina");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addSort("data", true);
      sql.addSort("num_pdv", true);
      sql.addSort("num_cupom", true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      // The loop prints the line break after each coupon; modeloecf needs no restore because
      // nothing masks it here.
      for (; rst.next(); super.print("\r\n")) {
        String nomeCliente = getNomeClienteByCpf(rst.getLong("CPFCNPJCLIENTE"), loja, rst.getDate("data"), pdv, rst.getInt("NUM_CUPOM"));
        super.print("R04");
        super.print(numeroFabricacao);
        super.print(mfadicional);
        super.print(modeloecf);
        super.print(numerousuario);
        super.print(Funcoes.format(rst.getInt("nroccf"), "000000"));
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        try {
          super.print(UtilDate.format(rst.getDate("dataabertura"), "yyyyMMdd"));
        } catch (Exception e) {
          super.print(UtilDate.format(rst.getDate("data"), "yyyyMMdd"));
        }
        if (rst.getInt("cancelado") != 0) {
          super.print(Funcoes.format(0, "00000000000000"));
        } else
        {
          super.print(Funcoes.format((rst.getDouble("venda_bruta") - rst.getDouble("acrescimo") - rst.getDouble("cancelamentos") - rst.getDouble("descontoitem")) * 100D, "00000000000000"));
        }
        super.print(Funcoes.format(rst.getDouble("descontos") * 100D, "0000000000000"));
        super.print("V");
        super.print(Funcoes.format(rst.getDouble("acrescimo") * 100D, "0000000000000"));
        super.print("V");
        // valor stays 0 for a cancelled coupon. Otherwise it is venda_bruta minus descontos,
        // cancelamentos and descontoitem.
        double valor = 0.0D;
        if (rst.getInt("cancelado") == 0)
          valor = (rst.getDouble("venda_bruta") - rst.getDouble("Descontos") - rst.getDouble("Cancelamentos")) - rst.getDouble("DescontoItem");
        super.print(Funcoes.format(valor * 100D, "00000000000000"));
        if (rst.getInt("cancelado") != 0)
          super.print("S");
        else
          super.print("N");
        super.print("0000000000000");
        switch (rst.getInt("TipoAcrescimo")) {
        case 1:
          super.print("A");
          break;

        case 2:
          super.print("D");
          break;

        default:
          super.print(" ");
          break;
        }
        super.print(nomeCliente, 40);
        super.print(Funcoes.format(rst.getLong("cpfcnpjcliente"), "00000000000000"));
      }

      rst.close();
      // Items with cancelado 0 or 1 are read from the cursor day up to datafim, with ITEM_DESCONTO
      // joined on loja, data, pdv, coupon and sequence. The CASE turns an absent discount row into
      // 0 before adding it to the item's own desconto. The printed discount and the net value
      // therefore already include it.
      String strsql = "select item_venda.data, item_venda.REGRACALCULO, item_venda.num_pdv, item_venda.num_cupom, item_venda.sequencial, " + " item_venda.cod_automacao, item_venda.NUMERODEFABRICACAO, item_venda.dig_automacao, item_venda.cod_interno, item_venda.sequencia, " + " item_venda.quantidade, item_venda.preco_venda, item_venda.preco_total, item_venda.aliquota, (case when d.desconto is null then 0 else d.desconto end + item_venda.desconto) as desconto, " + " item_venda.aliq_reducao, item_venda.perc_imposto, item_venda.cancelado, item_venda.nroccf, item_venda.assina, item_venda.tributacao " + " from ITEM_VENDA left join ITEM_DESCONTO D on item_venda.loja = d.loja and item_venda.data = d.data and item_venda.num_pdv = d.num_pdv and " + " item_venda.num_cupom = d.num_cupom and item_venda.sequencial = d.sequencial " + " where item_venda.data >= " + con.toString(getDataAux()) + " and item_venda.data <= " + con.toString(datafim) + " and item_venda.cancelado <= 1 and " + " item_venda.num_pdv = " + pdv + " order by item_venda.data, item_venda.num_pdv, item_venda.num_cupom, item_venda.sequencial";
      rst = con.getRecordSet(strsql);
      while (rst.next()) {
        if (rst.getLong("cod_automacao") == 999999999L)
          continue;
        // Products are resolved by cod_automacao and loja through AutomacaoFast. An unknown code
        // prints the text produto nao cadastrado with packaging un.
        AutomacaoFast aut = new AutomacaoFast(conDataBsp);
        AutomacaoFast.Automacao prod = aut.getProdutoAutomacao(rst.getLong("cod_automacao"), loja);
        String descproduto;
        String embproduto;
        if (prod.isExiste()) {
          descproduto = prod.getProduto().getDescricao();
          embproduto = prod.getEmbalagem().getDescricao();
        } else {
          descproduto = "produto nao cadastrado";
          embproduto = "un";
        }
        super.print("R05");
        super.print(numeroFabricacao);
        super.print(mfadicional);
        super.print(modeloecf);
        super.print(numerousuario);
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        super.print(Funcoes.format(rst.getInt("nroccf"), "000000"));
        super.print(Funcoes.format(rst.getInt("sequencial"), "000"));
        super.print(formatatexto(Funcoes.format(rst.getLong("cod_automacao"), "0000000000000") + rst.getInt("dig_automacao"), 14));
        super.print(descproduto, 100);
        super.print(Funcoes.format(rst.getDouble("quantidade") * 1000D, "0000000"));
        super.print(embproduto, 3);
        super.print(Funcoes.format(rst.getDouble("preco_venda") * 100D, "00000000"));
        super.print(Funcoes.format(rst.getDouble("desconto") * 100D, "00000000"));
        super.print("00000000");
        double valorLiq = rst.getDouble("preco_total") - rst.getDouble("desconto");
        super.print(Funcoes.format(valorLiq * 100D, "00000000000000"));
        String tipoImposto = rst.getString("TRIBUTACAO").toUpperCase();
        if (!tipoImposto.trim().equals("")) {
          super.print(tipoImposto, 3);
          if (tipoImposto.contains("F") | tipoImposto.contains("I") | tipoImposto.contains("N"))
            super.print(" ", 4);
          else
            super.print(Funcoes.format(rst.getDouble("perc_imposto") * 100D, "0000"));
        } else {
          super.print(tipoImposto, 7);
        }
        if (rst.getInt("cancelado") == 0)
          super.print("N");
        else
          super.print("S");
        super.print("0000000");
        super.print("0000000000000");
        super.print("0000000000000");
        super.print(rst.getString("REGRACALCULO"), 1);
        // P requires a product record that reports own production; unknown products print T.
        if (prod.getProduto() != null && prod.getProduto().isProducaoPropria())
          super.print("P");
        else
          super.print("T");
        super.print("3");
        super.print("2");
        super.print("\r\n");
      }

      rst.close();
      // Same R06 query and layout as printDiaR06, without the signature check.
      sql = new SQLCreator("cupom_naofiscal");
      sql.addCampo("*");
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("tipo", "(6,7,9)", true, " IN ");
      sql.addSort("data", true);
      sql.addSort("num_pdv", true);
      sql.addSort("num_cupom", true);
      sql.addSort("sequencial", true);
      for (rst = con.getRecordSet(sql.getSelect()); rst.next(); super.print("\r\n")) {
        super.print("R06");
        super.print(numeroFabricacao);
        super.print(mfadicional);
        super.print(modeloecf);
        super.print(numerousuario);
        super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
        super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
        super.print(Funcoes.format(rst.getInt("GRG"), "000000"));
        super.print(Funcoes.format(rst.getInt("CDC"), "0000"));
        switch (rst.getInt("tipo")) {
        case 1:
        case 2:
        case 3:
        case 4:
          super.print("CM");
          break;

        case 5:
          super.print("RV");
          break;

        case 6:
          super.print("CC");
          break;

        case 7:
          super.print("CN");
          break;

        case 8:
          super.print("NC");
          break;

        case 9:
          super.print("RG");
          break;

        default:
          super.print("", 2);
          break;
        }
        super.print(UtilDate.format(rst.getDate("datafechamento"), "yyyyMMddHHmmss"));
      }

      rst.close();
      strsql = "";
      // Same three-source UNION as printDiaR07, except that loja is also matched in the
      // TOTAL_CUPOM join and the second and third selects use unaliased table names.
      sql = new SQLCreator("FINALIZADORA_DET F LEFT JOIN TOTAL_CUPOM T ON F.DATA = T.DATA and F.LOJA = T.LOJA and F.NUM_PDV = T.NUM_PDV and F.NUM_CUPOM = T.NUM_CUPOM");
      sql.addCampo("F.DATA");
      sql.addCampo("F.NUMERODEFABRICACAO");
      sql.addCampo("F.ASSINA");
      sql.addCampo("F.NUM_PDV");
      sql.addCampo("F.NUM_CUPOM");
      sql.addCampo("F.TipoUso");
      sql.addCampo("F.COD_FINALIZ");
      sql.addCampo("F.VALOR");
      sql.addCampo("(F.SEQUENCIAL) as SEQ");
      sql.addCampo("T.TROCO as TROCO");
      sql.addCampo("F.CANCELADO");
      sql.addCampo("F.CCF");
      sql.addCampo("F.GNF");
      sql.addCampo("(1) as TABELA");
      sql.addCampo("F.data", con.toString(getDataAux()), true, "=");
      sql.addCampo("F.num_pdv", con.toString(pdv), true);
      strsql = strsql + sql.getSelect();
      strsql = strsql + " union ";
      sql = new SQLCreator("ent_oper_troco");
      sql.addCampo("DATA");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("ASSINA");
      sql.addCampo("NUM_PDV");
      sql.addCampo("NUM_CUPOM");
      sql.addCampo("(1) as TipoUso");
      sql.addCampo("(0) as COD_FINALIZ");
      sql.addCampo("FUNDO_TROCO as VALOR");
      sql.addCampo("(0) as SEQ");
      sql.addCampo("(0) as TROCO");
      sql.addCampo("(0) as CANCELADO");
      sql.addCampo("(0) as CCF");
      sql.addCampo("GNF");
      sql.addCampo("(2) as TABELA");
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      strsql = strsql + sql.getSelect();
      strsql = strsql + " union ";
      sql = new SQLCreator("reabastecimento");
      sql.addCampo("DATA");
      sql.addCampo("NUMERODEFABRICACAO");
      sql.addCampo("ASSINA");
      sql.addCampo("NUM_PDV");
      sql.addCampo("NUM_CUPOM");
      sql.addCampo("(1) as TipoUso");
      sql.addCampo("(0) as COD_FINALIZ");
      sql.addCampo("VALOR");
      sql.addCampo("(0) as SEQ");
      sql.addCampo("(0) as TROCO");
      sql.addCampo("(0) as CANCELADO");
      sql.addCampo("(0) as CCF");
      sql.addCampo("GNF");
      sql.addCampo("(3) as TABELA");
      sql.addCampo("data", con.toString(getDataAux()), true, "=");
      sql.addCampo("num_pdv", con.toString(pdv), true);
      sql.addCampo("cod_finalizadora", con.toString(0), true, ">");
      strsql = strsql + sql.getSelect();
      strsql = strsql + " ORDER BY DATA, NUM_CUPOM, SEQ ";
      rst = con.getRecordSet(strsql);
      // Payment names are loaded once here as well, so cod_finaliz must again stay between 0 and
      // 49.
      String finaliz[] = getFinalizadorasDesc();
      while (rst.next())
        switch (rst.getInt("TABELA")) {
        case 1:
          double val = rst.getDouble("valor");
          sql = new SQLCreator("FINALIZADORA_DET");
          sql.addCampo("max(SEQUENCIAL) as SEQUENCIA");
          sql.addCampo("data", con.toString(rst.getDate("DATA")), true);
          sql.addCampo("num_pdv", con.toString(pdv), true);
          sql.addCampo("num_cupom", con.toString(rst.getInt("num_cupom")), true);
          IRecordSet rstMax = con.getRecordSet(sql.getSelect());
          if (rstMax.next() && rst.getInt("SEQ") == rstMax.getInt("SEQUENCIA"))
            val -= rst.getDouble("TROCO");
          rstMax.close();
          super.print("R07");
          super.print(numeroFabricacao);
          super.print(mfadicional);
          super.print(modeloecf);
          super.print(numerousuario);
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print(Funcoes.format(rst.getInt("CCF"), "000000"));
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print(finaliz[rst.getInt("cod_finaliz")], 15);
          super.print(Funcoes.format(val * 100D, "0000000000000"));
          if (rst.getInt("cancelado") != 0) {
            super.print("S");
            super.print(Funcoes.format(val * 100D, "0000000000000"));
          } else {
            super.print("N");
            super.print("0000000000000");
          }
          super.print("\r\n");
          break;

        case 2:
          super.print("R07");
          super.print(numeroFabricacao);
          super.print(mfadicional);
          super.print(modeloecf);
          super.print(numerousuario);
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print("000000");
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print("DINHEIRO       ");
          super.print(Funcoes.format(rst.getDouble("valor") * 100D, "0000000000000"));
          super.print("N");
          super.print("0000000000000");
          super.print("\r\n");
          break;

        case 3:
          super.print("R07");
          super.print(numeroFabricacao);
          super.print(mfadicional);
          super.print(modeloecf);
          super.print(numerousuario);
          super.print(Funcoes.format(rst.getInt("num_cupom"), "000000"));
          super.print("000000");
          super.print(Funcoes.format(rst.getInt("GNF"), "000000"));
          super.print("DINHEIRO       ");
          super.print(Funcoes.format(rst.getDouble("valor") * 100D, "0000000000000"));
          super.print("N");
          super.print("0000000000000");
          super.print("\r\n");
          break;
        }

      rst.close();
  }
  
  /**
   * Finds the name for a customer document on a coupon by trying three sources in turn and
   * returning the first hit, or an empty string. The order is the coupon's GENERICO row with
   * SUBTIPO 3, then CLIENTE_CUPOM by document, then Clientes by CPF while tabelacliente holds. All
   * queries run on con, so they read the day currently open.
   */
  private String getNomeClienteByCpf(long cpf, int loja, Date data, short pdv, int numeroCupom) {
      String retorno = "";
      // Zero or negative documents return the empty name without touching the database.
      if (cpf <= 0) {
            return retorno;
        }
      SQLCreator sql = new SQLCreator("GENERICO");
      sql.addCampo("TEXTO");
      sql.addCampo("SUBTIPO", con.toString(3), true);
      sql.addCampo("DATA", con.toString(data), true);
      sql.addCampo("NUMEROPDV", con.toString(pdv), true);
      sql.addCampo("NUMEROCUPOM", con.toString(numeroCupom), true);
      IRecordSet rst = con.getRecordSet(sql.getSelect());
      if (rst.next()) {
          String texto = rst.getString("TEXTO");
          try {
              // TEXTO is split on the pipe character and its second field is the name, so A|B|C
              // gives B. A text with no second field, or a null TEXTO, lands in the catch and
              // gives the empty name. A GENERICO hit ends the search either way.
              retorno = texto.split("[|]")[1];
          }catch (Exception e) {
              retorno = "";
          }
            rst.close();
            return retorno;
        }
      rst.close();
      // Tried only when the coupon has no GENERICO row.
      sql = new SQLCreator("CLIENTE_CUPOM");
      sql.addCampo("NOME");
      sql.addCampo("CPFCNPJ", con.toString(cpf), true);
      rst = con.getRecordSet(sql.getSelect());
      if (rst.next()) {
          retorno = rst.getString("NOME");
          rst.close();
        }else{
    	  rst.close();
      	// Any failure of the Clientes query clears tabelacliente, so later coupons skip straight
      	// past it.
      	if(tabelacliente){
      		try{
      			sql = new SQLCreator("Clientes");
      			sql.addCampo("NOME");
      			sql.addCampo("CPF", con.toString(cpf), true);
      			rst = con.getRecordSet(sql.getSelect());
      			if (rst.next()) {
      				retorno = rst.getString("NOME");
      			}
      			rst.close();
      		}catch (Exception e) {
      			//sql sem tabela clientes dentro do databsp
      			tabelacliente=false;
			}
      	}
      }
      return retorno;
  }
  
  /**
   * Builds the 50-entry payment-name table used by R07 with one FINALIZADORAS query on conParam
   * per code, from 0 to 49. A code without a row gets the text finalizadora plus the two-digit
   * code, such as finalizadora 07.
   */
  private String[] getFinalizadorasDesc() {
      String finaliz[] = new String[50];
      for (int i = 0; i < finaliz.length; i++) {
          SQLCreator sql = new SQLCreator("FINALIZADORAS");
          sql.addCampo("*");
          // conDataBsp only formats the literal here; the query itself runs on conParam.
          sql.addCampo("CODIGO", conDataBsp.toString(i), true);
          IRecordSet rst = conParam.getRecordSet(sql.getSelect());
          if (rst.next()) {
              finaliz[i] = rst.getString("DESCRICAO");
          } else {
              finaliz[i] = "finalizadora " + Funcoes.format(i, "00");
          }
          rst.close();
      }
      return finaliz;
  }
  
  /**
   * Returns text cut to at most fixedSize characters from its start and right-padded with spaces
   * to exactly that size. ABC at 5 gives ABC plus two spaces, and ABCDEFG at 5 gives ABCDE.
   */
  private String formatatexto(String text, int fixedSize) throws IOException {
    for (text = Funcoes.mid(text, 0, fixedSize); text.length() < fixedSize; text = text + " ");
    return text;
  }

  /**
   * Fetches the console connection registered under the canonical name of Movimentacoes plus
   * DATABSP; main uses it as the data connection.
   */
  private static Conexao getConBsp() {
    return ConexaoConsole.getConexao(Movimentacoes.class.getCanonicalName()+"DATABSP");
  }

  /**
   * Fetches the console connection registered under this class's canonical name; main uses it as
   * the parameter connection.
   */
  private static Conexao getConParam() {
    return ConexaoConsole.getConexao(MovimentacoesMdb.class.getCanonicalName());
  }

    public int getLoja() {
      return loja;
  }

    public void setLoja(int loja) {
      this.loja = loja;
  }

    public short getPdv() {
      return pdv;
  }

    public void setPdv(short pdv) {
      this.pdv = pdv;
  }

    public Date getData() {
      return data;
  }

    public void setData(Date data) {
      this.data = data;
  }

    public Date getDatafim() {
      return datafim;
  }

    public void setDatafim(Date datafim) {
      this.datafim = datafim;
  }

  public String getPath() {
	return path;
    }

  public void setPath(String path) {
	this.path = path;
   }

    /**
     * True when total_dia in con has a row for data, the start of the range, rather than for the
     * cursor day. con must already be open on an LG file.
     */
    public boolean checkMovtoZDia() {
      SQLCreator sql = new SQLCreator("total_dia");
      sql.addCampo("data", con.toString(data), true);
      return sql.getExiste(con);
  }

    private Date getDataAux() {
      return dataaux;
  }

    private void setDataAux(Date dataaux) {
      this.dataaux = dataaux;
  }

    private String getTempModeloEcf() {
      return TempModeloEcf;
  }

    private void setTempModeloEcf(String TempModeloEcf) {
      this.TempModeloEcf = TempModeloEcf;
  }

    private String getNumeroUsuario() {
      return NumeroUsuario;
  }

    private void setNumeroUsuario(String NumeroUsuario) {
      this.NumeroUsuario = NumeroUsuario;
  }

    private String getModeloEcf() {
      return ModeloEcf;
  }

    private void setModeloEcf(String ModeloEcf) {
      this.ModeloEcf = ModeloEcf;
  }

    private String getMfAdicional() {
      return MfAdicional;
  }

    private void setMfAdicional(String MfAdicional) {
      this.MfAdicional = MfAdicional;
  }

  public byte getTipoconex() {
		return tipoconex;
 }
  public void setTipoconex(byte tipoconex) {
	this.tipoconex = tipoconex;
}
	/**
	 * Calls print and then closes the Saida output. An IOException is only printed.
	 * RuntimeExceptions, such as the one print throws when nothing was written, leave run before
	 * the close.
	 */
	@Override
    public void run() {
      try {
          print();
          super.getOut().close();
      } catch (IOException e) {
          e.printStackTrace();
      }
    }
	
	/**
	 * Runs one export on the current thread with sample values: connections from ConexaoConsole,
	 * loja 1, pdv 1, a one-day range, a fixed LG folder and the EnmBancoDadosTipo.JMSACESS
	 * connection type. It calls print rather than run, so the output stream is not closed here.
	 */
	public static void main(String[] args) throws IOException {
     MovimentacoesMdb obj = new MovimentacoesMdb(getConBsp(), getConParam());
     obj.setLoja(1);
     obj.setPdv((short)1);
     obj.setData(UtilDate.strToDate("04/01/2011", "dd/MM/yyyy"));
     obj.setDatafim(UtilDate.strToDate("04/01/2011", "dd/MM/yyyy"));
     obj.setPath("d:\\clientes\\exemplo\\vmix\\databsp\\");
     obj.setTipoconex(EnmBancoDadosTipo.JMSACESS.getTipo());
     obj.print();
    }

    /**
     * Returns the trimmed value for chave. The key must be present, because a missing key makes
     * get return null and trim then throws NullPointerException.
     */
    public String getParametro(String chave) {
      return parametros.get(chave).trim();
    }

	/**
	 * Tells whether the LG database file for a day exists in path. The name is LG followed by the
	 * day as MMddyy, an 8-character name, plus .mdb. An empty path always returns false, and any
	 * exception is logged and also returns false.
	 */
	private boolean ExisteLG(Date data){
        boolean retorno=false;
        try{
        	if(!path.equals("")){
		    	File arquivo = new File(path+"LG"+UtilDate.format(data, "MMddyy")+".mdb");
		        // isFile is false both when nothing has that name and when the name belongs to a
		        // directory.
		        if(arquivo.isFile()){
		       	  retorno=true;
		        }
        	}
        }catch(Exception e){
      	  Sistema.log.write("Não foi possível encontrar o arquivo LG"+UtilDate.format(data, "MMddyy")+".mdb");
        	  Sistema.log.write("Path: "+ Funcoes.getParametro("LOG.SERVIDOR").trim());
        }
        return retorno;
     }
	
	/**
	 * Opens a connection of type tipoconex to the day's LG database in path, and returns null
	 * without trying when tipoconex is 0. A failure while opening prints the file and folder to
	 * standard output and returns the object as built so far, so callers get no exception.
	 */
	public Conexao getNovaConexaoMdb(Date datalog) {
	    Conexao objConMdbLog =null;
	    try{
	    	   if(tipoconex==0)
	    		return objConMdbLog;
	    	objConMdbLog =new Conexao();
		    objConMdbLog.setTipoConexao(tipoconex);
			objConMdbLog.setServidor(path);
			objConMdbLog.setBanco("LG"+UtilDate.format(datalog, "MMddyy")+".mdb");
			objConMdbLog.openConexao();
			
		}catch (Exception e) {
			 System.out.println("Parâmetros não encontrados.");
			 System.out.println("Não foi possível estabelecer conexão com o banco de dados de LG"+UtilDate.format(datalog, "MMddyy")+".mdb");
	     	 System.out.println("Path: "+path);
		}
	    return objConMdbLog;
	}
	

}
