/*
 * Keeps row-count signatures of sales, product and integration tables in TABELA_ALTERADA and
 * checks them later, so a changed row count shows up as a signature mismatch. The assina methods
 * count rows of each table on a source connection and turn the count into a signature with
 * Automacao.generateSignatureTAB. They write that signature on the main connection, trying an
 * update first and an insert if nothing was updated. isTabelaInalterada rebuilds the same counts
 * for a group code and compares them with the stored signatures. A table with no stored row for
 * the key passes the check.
 */
package br.com.brivavel.sped.paf.fiscal.utils;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.Sistema;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PafGenerico {

	/**
	 * The result comes from getExiste on a TABELA_ALTERADA query for codigo. Loja 0 drops the
	 * store filter, and a null dataIni or dataFim leaves that end of the date range open, so with
	 * both null any date matches.
	 */
	public static boolean isTabelaAlterada(Conexao con,int loja,Date dataIni,Date dataFim,int codigo){

		SQLCreator sql = new SQLCreator("TABELA_ALTERADA");

		if(loja!=0)
			sql.addCampo("LOJA",con.toString(loja),true);
		if(dataIni!=null)
			sql.addCampo("DATA",con.toString(dataIni),true,">=");
		if(dataFim!=null)
			sql.addCampo("DATA",con.toString(dataFim),true,"<=");
		sql.addCampo("CODIGO",con.toString(codigo),true);

		return sql.getExiste(con);

	}
	
	/**
	 * Counts the rows of the table or view with count(*) aliased valor, read back as VALOR. With
	 * usaLoja the count is narrowed to the key's loja, pdv (column NUM_PDV here, PDV in
	 * TABELA_ALTERADA) and date. Without it the whole table is counted and the key is ignored.
	 * Returns 0 when no row comes back.
	 */
	public static double getCount(Conexao con,TabelasAssinatura tabela,KeyCountTables k){
		
		double retorno = 0;
		SQLCreator objSqlCreator = new SQLCreator(tabela.getTabela());
		objSqlCreator.addCampo("count(*)","valor");
		
		if(tabela.isUsaLoja()) {
			objSqlCreator.addCampo("LOJA",con.toString(k.getLoja()),true);
			objSqlCreator.addCampo("NUM_PDV",con.toString(k.getPdv()),true);
			objSqlCreator.addCampo("DATA",con.toString(k.getData()),true);
		}	
		
		IRecordSet rst = con.getRecordSet(objSqlCreator.getSelect());
		if(rst.next()) {
			retorno = rst.getDouble("VALOR");
		}
		rst.close();
	
		return retorno;
	}
	
	/**
	 * Compares stored and current signatures table by table and stops after the first mismatch.
	 * The stored row is read on the main connection while the count is taken on conTable, so the
	 * two may be different databases. A table with no stored row for the key counts as unchanged,
	 * and an empty list returns true.
	 */
	private static boolean isTabelasInalteradas(Conexao conTable,KeyCountTables k,List<TabelasAssinatura> tabelas) {
		
		boolean valid = true;
		Conexao con = Application.getInstance().getConexaoPrincipal();
		
		for (TabelasAssinatura t : tabelas) {
			if(!valid) {break;}
			
			SQLCreator sql = new SQLCreator("TABELA_ALTERADA");
			// Loja or pdv 0 and a null date each drop that filter, so a zero key can match rows of
			// any store or terminal. Only the first row read is compared.
			if(k.getLoja()!=0)
				sql.addCampo("LOJA",con.toString(k.getLoja()),true);
			if(k.getPdv()!=0)
				sql.addCampo("PDV",con.toString(k.getPdv()),true);
			if(k.getData()!=null)
				sql.addCampo("DATA",con.toString(k.getData()),true,"=");
			sql.addCampo("CODIGO",con.toString(t.getCodigo()),true);
			sql.addCampo("ASSINA");
	
			Sistema.log.write("Select TABELA_ALTERADA "+sql.getSelect());
			IRecordSet rst = con.getRecordSet(sql.getSelect());
			if(rst.next()){
	
				String assina = rst.getString("ASSINA");
				// The signature is recomputed from the current count with the same call used when
				// signing, so any row added or removed for the key changes its input.
				String assinaAtual = Automacao.generateSignatureTAB(getCount(conTable,t,k));
				valid = assina.equals(assinaAtual);
	
				Sistema.log.write("Validacao TABELA_ALTERADA "+t.getTabela()+" "+assina+" : "+assinaAtual);
				System.out.println();
			}
			rst.close();
		}
		
		return valid;
		
	}
	
	/**
	 * Picks the table group for codigo and the connection its rows live on, then delegates to
	 * isTabelasInalteradas. Codes 1 and 2 count on the log connection, 3 and 4 on a new INTEGRACAO
	 * connection, and 5 on both the log and main connections. Each connection opened here, except
	 * the main one, is closed before returning. Any other codigo returns true without a query.
	 */
	public static boolean isTabelaInalterada(Conexao con,KeyCountTables k,int codigo){
		
		boolean valid = true;
		List<TabelasAssinatura> tabelas = new ArrayList<TabelasAssinatura>();
		
		if(codigo == 1) {
			
			Conexao conLog = Application.getInstance().getConexaoLog();
			
			tabelas.add(new TabelasAssinatura(11,"TOTAL_DIA"));
			tabelas.add(new TabelasAssinatura(12,"TOTAL_CUPOM"));
			tabelas.add(new TabelasAssinatura(13,"CUPOM_NAOFISCAL"));
			tabelas.add(new TabelasAssinatura(14,"ITEM_VENDA"));
			tabelas.add(new TabelasAssinatura(15,"FINALIZADORA_DET"));
			
			valid = isTabelasInalteradas(conLog, k, tabelas);
			
			Application.getInstance().closeConexao(conLog);
		}
		
		if(codigo == 2) {
			
			Conexao conLog = Application.getInstance().getConexaoLog();
			
			// These entries use usaLoja false, so their counts cover the whole table whatever
			// loja, pdv and date the key holds.
			tabelas.add(new TabelasAssinatura(21,"AUTOMACAO",false));
			tabelas.add(new TabelasAssinatura(22,"EMBALAGEM_LOJA",false));
			tabelas.add(new TabelasAssinatura(23,"IMPOSTO_LOJA",false));
			tabelas.add(new TabelasAssinatura(24,"PRODUTOS",false));
			tabelas.add(new TabelasAssinatura(23,"IMPOSTO_LOJA",false));
			
			valid = isTabelasInalteradas(conLog, k, tabelas);
			
			Application.getInstance().closeConexao(conLog);
		}
		
		if(codigo == 3) {
			
			Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
			
			tabelas.add(new TabelasAssinatura(31,"vw_estoque"));
			valid = isTabelasInalteradas(conInt, k, tabelas);
			
			Application.getInstance().closeConexao(conInt);
		}
		
		if(codigo == 4) {
			
			Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
			
			// Both views keep usaLoja true, so the counts are narrowed the same way assinaDav
			// narrows them when signing.
			tabelas.add(new TabelasAssinatura(41,"vw_dav"));
			tabelas.add(new TabelasAssinatura(42,"vw_davproduto"));
			valid = isTabelasInalteradas(conInt, k, tabelas);
			
			Application.getInstance().closeConexao(conInt);	
		}
		
		if(codigo == 5) {
			
			Conexao conlog = Application.getInstance().getConexaoLog();
			
			// Code 5 uses codes 51 to 62, the set that assinaRegistros writes: 51 to 56 counted on
			// the log connection, 57 to 62 on the main one.
			tabelas.add(new TabelasAssinatura(51,"TOTAL_DIA"));
			tabelas.add(new TabelasAssinatura(52,"TOTAL_CUPOM"));
			tabelas.add(new TabelasAssinatura(53,"CUPOM_NAOFISCAL"));
			tabelas.add(new TabelasAssinatura(54,"ITEM_VENDA"));
			tabelas.add(new TabelasAssinatura(55,"FINALIZADORA_DET"));
		
			tabelas.add(new TabelasAssinatura(56,"AUTOMACAO",false));
			valid = isTabelasInalteradas(conlog, k, tabelas);
			// 57 to 62 are counted on the main connection, as assinaRegistros signs them.
			tabelas = new ArrayList<TabelasAssinatura>();
			tabelas.add(new TabelasAssinatura(57,"EMBALAGEM_LOJA",false));
			tabelas.add(new TabelasAssinatura(58,"IMPOSTO_LOJA",false));
			tabelas.add(new TabelasAssinatura(59,"PRODUTOS",false));		
			tabelas.add(new TabelasAssinatura(60,"ESTOQUE",false));
			tabelas.add(new TabelasAssinatura(61,"NOTA_MANUAL",false));
			tabelas.add(new TabelasAssinatura(62,"NOTA_MANUAL_PROD",false));

			// The main-connection group is checked only when the log group passed, so a mismatch
			// there skips the second set of queries.
			if(valid)
				valid = isTabelasInalteradas(Application.getInstance().getConexaoPrincipal(), k, tabelas);
			
			Application.getInstance().closeConexao(conlog);
		}
		
		return valid;
		
	}
	
	
	/**
	 * Signs one table: counts it on conLog, which may be the main connection itself, and writes
	 * the signature on conBsp under code, loja, pdv and date. The update runs first so a rerun for
	 * the same key overwrites the old signature. The insert follows only when no row was updated,
	 * and a failure of both is only logged, not thrown.
	 */
	private static void assinaTabela(Conexao conBsp,Conexao conLog,TabelasAssinatura tabela,KeyCountTables k) {
		
		SQLCreator sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conBsp.toString(tabela.getCodigo()),true);
		sql.addCampo("LOJA",conBsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conBsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conBsp.toString(k.getData()),true);	
		sql.addCampo("ASSINA",conBsp.toString(Automacao.generateSignatureTAB(getCount(conLog,tabela,k))));
		


		int retorno = conBsp.executeSQL(sql.getUpdate());
		if(retorno<=0) {
			retorno = conBsp.executeSQL(sql.getInsert());
		}
		if(retorno<=0){
			Sistema.log.write("Erro de atualização de Assinatura TAB."+tabela.getTabela());
		}
	}
	
	/**
	 * Writes the signatures that code 5 of isTabelaInalterada later checks. Codes 51 to 56 count on
	 * the log connection, 57 to 62 on the main one; the two connections are not closed here.
	 */
	public static void assinaRegistros(KeyCountTables k) {
		
		Conexao conlog = Application.getInstance().getConexaoLog();
		Conexao conbsp = Application.getInstance().getConexaoPrincipal();
		
		assinaTabela(conbsp, conlog, new TabelasAssinatura(51,"TOTAL_DIA"),k);
		assinaTabela(conbsp, conlog, new TabelasAssinatura(52,"TOTAL_CUPOM"),k);
		assinaTabela(conbsp, conlog, new TabelasAssinatura(53,"CUPOM_NAOFISCAL"),k);
		assinaTabela(conbsp, conlog, new TabelasAssinatura(54,"ITEM_VENDA"),k);
		assinaTabela(conbsp, conlog, new TabelasAssinatura(55,"FINALIZADORA_DET"),k);
		
		// AUTOMACAO is the last entry counted on the log connection. From the next line on, conbsp
		// is passed as both the count and the write connection.
		assinaTabela(conbsp, conlog, new TabelasAssinatura(56,"AUTOMACAO",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(57,"EMBALAGEM_LOJA",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(58,"IMPOSTO_LOJA",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(59,"PRODUTOS",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(60,"ESTOQUE",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(61," NOTA_MANUAL",false),k);
		assinaTabela(conbsp, conbsp, new TabelasAssinatura(62," NOTA_MANUAL_PROD",false),k);

	}
	
	/**
	 * Writes signatures for codes 11 to 15, the set checked by code 1. CODIGO, LOJA, PDV and DATA
	 * are the key, so each loja, pdv and date keeps its own row.
	 */
	public static void assinaLog(KeyCountTables k) {
		
		
		Conexao conlog = Application.getInstance().getConexaoLog();
		Conexao conbsp = Application.getInstance().getConexaoPrincipal();

		
		// Each block below repeats the steps of assinaTabela for one code, counting on the log
		// connection and writing to the main one.
		SQLCreator sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(11),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		// TOTAL_DIA uses the default usaLoja true, so the count is limited to the key's loja, pdv
		// and date.
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conlog,new TabelasAssinatura(11,"TOTAL_DIA"),k))));
		
		// The first call for a key finds nothing to update and inserts. Later calls for the same
		// key overwrite the signature.
		int retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.TOTAL_DIA");

		
		/*Assinatura TOTAL_CUPOM*/
		sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(12),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conlog,new TabelasAssinatura(12,"TOTAL_CUPOM"),k))));


		retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.TOTAL_CUPOM");

		
		/*Assinatura CUPOM_NAOFISCAL*/
		sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(13),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conlog,new TabelasAssinatura(13,"cupom_naofiscal"),k))));


		retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.cupom_naofiscal");

		// Assinatura ITEM_VENDA
		sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(14),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conlog,new TabelasAssinatura(14,"ITEM_VENDA"),k))));


		retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.ITEM_VENDA");
		
		/*Assinatura FINALIZADORA_DET*/
		sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(15),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conlog,new TabelasAssinatura(15,"FINALIZADORA_DET"),k))));


		retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.FINALIZADORA_DET");
		
	}
	
	/**
	 * Signs codes 41 and 42, checked by code 4. The rows are keyed by code and the key's loja, pdv
	 * and date, and these tables use usaLoja true, so the count is narrowed by the same loja, pdv
	 * and date.
	 */
	public static void assinaDav(KeyCountTables k) {
	
		// This INTEGRACAO connection is closed at the end.
		Conexao conint = Application.getInstance().getNovaConexao("INTEGRACAO");
		// Signatures go to the main connection while the counts come from the integration views.
		Conexao conbsp = Application.getInstance().getConexaoPrincipal();

		/* Assinatura VW_dav*/
		SQLCreator sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(41),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conint,new TabelasAssinatura(41,"vw_dav"),k))));

		int retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.vw_dav");
		
		/* Assinatura vw_davproduto*/
		sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(42),true);
		sql.addCampo("LOJA",conbsp.toString(k.getLoja()),true);
		sql.addCampo("PDV",conbsp.toString(k.getPdv()),true);
		sql.addCampo("DATA",conbsp.toString(k.getData()),true);
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conint,new TabelasAssinatura(42,"vw_davproduto"),k))));

		
		retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.vw_davproduto");
		
		Application.getInstance().closeConexao(conint);

		
	}
	
	/**
	 * Signs code 31 from a count of the whole vw_estoque view. Only CODIGO is flagged like the key
	 * fields elsewhere, so LOJA, PDV and DATA are written as plain values: 0, 0 and the current
	 * time on each run. The update is tried first and the insert follows when nothing was updated,
	 * as in the other assina methods, and the INTEGRACAO connection is closed at the end.
	 */
	public static void assinaEst(KeyCountTables k) {
		
		Conexao conint = Application.getInstance().getNovaConexao("INTEGRACAO");
		Conexao conbsp = Application.getInstance().getConexaoPrincipal();
	
		SQLCreator sql = new SQLCreator("TABELA_ALTERADA");
		sql.addCampo("CODIGO",conbsp.toString(31),true);
		sql.addCampo("LOJA",conbsp.toString(0));
		sql.addCampo("PDV",conbsp.toString(0));
		sql.addCampo("DATA",conbsp.toString(UtilDate.now()));	
		// usaLoja false makes getCount ignore k, so the signature reflects every row in
		// vw_estoque.
		sql.addCampo("ASSINA",conbsp.toString(Automacao.generateSignatureTAB(getCount(conint,new TabelasAssinatura(31,"vw_estoque",false),k))));

		int retorno = conbsp.executeSQL(sql.getUpdate());
		if(retorno<=0)
			retorno = conbsp.executeSQL(sql.getInsert());
		if(retorno<=0)
			Sistema.log.write("Erro de atualização de Assinatura TAB.vw_estoque");
		
		Application.getInstance().closeConexao(conint);
	}
	
	/**
	 * Stand-alone run that sets the configuration file name before calling initialize. It then
	 * signs codes 51 to 62 and 11 to 15 for one fixed loja, pdv and date.
	 */
	public static void main(String[] args) {
		
		Application.ArquivoConf = "VM_SPED_WS.conf";
		Application.initialize();
		
		KeyCountTables keyCountTables = new KeyCountTables(120,6,UtilDate.getDateSerial("2019","06","06"));
		assinaRegistros(keyCountTables);
		assinaLog(keyCountTables);

		System.out.println("Fim");
		
	
	}	
	
}
