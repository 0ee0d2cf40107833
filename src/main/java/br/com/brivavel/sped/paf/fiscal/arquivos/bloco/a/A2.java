/*
 * Builds the A2 lines of the report: daily totals per payment method for one store and PDV over a
 * date range, appended to the inherited buffer. makeBlock runs two grouped queries in turn. The
 * first reads the non-cancelled payment details per day, tender code and usage type, and the
 * second reads the manual notes per day; each result row becomes one fixed-width line. Before each
 * line, stored signatures are checked through validaMeioPag for payment rows and once through
 * validaNotaManual for all manual notes, and a failed check can switch the tender description to
 * "?" padding. getDescFinaliz fetches the description text for each tender code with its own
 * query.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.a;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.notamanual.NotaManual;
import br.com.brivavel.visualstore.tlog.cadastro.FinalizadoraDet;

import java.util.Date;

public class A2  extends Block {
	
	private static final String FORMA_PAGTO_CUPOM_FISCAL_PAF = "1";
	private static final String FORMA_PAGTO_CUPOM_NAO_FISCAL_PAF = "2";
	/**
	 * Usage type 0 in the payment details is written as PAF code "1", and every other usage type
	 * is written as "2".
	 */
	private static final int FORMA_PAGTO_CUPOM_FISCAL_VMIX = 0;
	
	public A2(Saida s, boolean isReducaoZ,
				Conexao conLog, 
				int loja, 
				boolean validarAssinatura,
				short pdv,
				Date data,
				Date dataFim) {
		super(s, isReducaoZ,conLog, loja, validarAssinatura, pdv, data, dataFim);
	}

	public StringBuffer makeBlock() {
				
		// Resets the inherited query builder so clauses from an earlier use are not carried over.
		// Both date bounds of this query are inclusive, unlike the manual-note query below, which
		// uses the day after dataFim as an exclusive bound.
		sql.initialize();
		sql.setTabela("FINALIZADORA_DET");	
		sql.addCampo("DATA");
		sql.addCampo("COD_FINALIZ");
		sql.addCampo("tipouso");	
		sql.addCampo("Sum(VALOR) as SumValor");
		sql.addCampo("CANCELADO", data.getConLog().toString(0),true);
		sql.addCampo("Loja", data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("Num_Pdv", data.getConLog().toString(data.getPdv()),true);
		sql.addCampo("data",data.getConLog().toString(data.getData()),true,">=");
		sql.addCampo("data",data.getConLog().toString(data.getDataFim()),true,"<=");
		sql.addGroupBy("data");
		sql.addGroupBy("COD_FINALIZ");
		sql.addGroupBy("tipouso");
		sql.addSort("data", true);
		sql.addSort("COD_FINALIZ", true);
		sql.addSort("tipouso", true);
		IRecordSet rst = data.getConLog().getRecordSet(sql.getSelect());
		while (rst.next()){
			stringBufferAux.append(  getEnumBlock().getDescricao());
		    stringBufferAux.append( UtilDate.format(rst.getDate("DATA"),"yyyyMMdd"));	
		    
		    // validaMeioPag re-reads every detail row behind this group and returns true only if
		    // all their signatures pass. The "?" padding is used only when it fails and both the
		    // validation flag and PAF_ASSINATURA are on.
		    if(validaMeioPag(data.getData(), data.getDataFim(),rst.getInt("COD_FINALIZ"),rst.getInt("tipouso"))){
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25));
		    }else if(data.isValidarAssinatura()
		    		&& Parameters.PAF_ASSINATURA){
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25,"?"));
		    }else{
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25));	
		    }
		    stringBufferAux.append( rst.getInt("tipouso") == FORMA_PAGTO_CUPOM_FISCAL_VMIX ? FORMA_PAGTO_CUPOM_FISCAL_PAF : FORMA_PAGTO_CUPOM_NAO_FISCAL_PAF);	    
		    // Value in cents over 12 digits: a sum of 15.5 becomes 1550 and is written as
		    // 000000001550.
		    stringBufferAux.append( Funcoes.format(rst.getDouble("SumValor") * 100,"000000000000"));
		    stringBufferAux.append("\r\n");			
		}		
		Funcoes.closeRecordSet(rst);
		
		
		// The date expression drops the time of day so notes group per calendar day. SQL Server
		// and PostgreSQL get their own form, and other databases use a varchar cast.
		String dataColumn = "cast(cast(data as varchar(20)) as date) ";
    	
    	if (data.getConLog().getTipoBanco() == EnmBancoDadosTipo.MSSQLSERVER)	{
    		dataColumn = "cast(floor(CAST(DATA as float)) as datetime) ";
    	} 
    	
    	if (data.getConLog().getTipoBanco() == EnmBancoDadosTipo.POSTGRES)	{
    		dataColumn = "cast( data as date) ";
    	}
		
		 // Replaces the shared builder for the manual-note query. Tender code 1 and usage type 3
		 // are constants, so every line in this loop names tender 1.
		 sql = new SQLCreator("NOTA_MANUAL");
		sql.addCampo(dataColumn + " as data");
		sql.addCampo("1 as COD_FINALIZ");			
		sql.addCampo("3 as tipouso");
		sql.addCampo("SUM(VALORFINAL) as SumValor");
		sql.addCampo("Loja", data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("data",data.getConLog().toString(data.getData()),true,">=");
		// The exclusive bound on the day after dataFim keeps notes stamped at any time on the last
		// day.
		sql.addCampo("data",data.getConLog().toString(UtilDate.addDiasData(data.getDataFim(), 1)),true,"<");
		sql.addCampo("Situacao", data.getConLog().toString(1),true);
		sql.addGroupBy(dataColumn);
		sql.addSort("data", true);
		rst = data.getConLog().getRecordSet(sql.getSelect());
		
		// Called after the select text was taken, because it overwrites the shared builder. Its
		// single result applies to every manual-note line.
		boolean isValidaNotaManual = validaNotaManual();
		
		while (rst.next()){
			stringBufferAux.append(  getEnumBlock().getDescricao());
		    stringBufferAux.append( UtilDate.format(rst.getDate("DATA"),"yyyyMMdd"));
		    
		    if(isValidaNotaManual){
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25));
		    }else if(data.isValidarAssinatura()){
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25,"?"));
		    }else{
		    	stringBufferAux.append( format( getDescFinaliz(rst.getInt("COD_FINALIZ")), 25));
		    }
		    stringBufferAux.append("3");
		    stringBufferAux.append( Funcoes.format(rst.getDouble("SumValor") * 100,"000000000000"));
		    stringBufferAux.append("\r\n");			
		}		
		rst.close();
		
		return stringBufferAux;
	}	
	/**
	 * Returns true when every active note (Situacao 1) for the store in the period has a valid
	 * signature, and also when there are none. The loop stops at the first failure.
	 */
	private boolean validaNotaManual() {
		 sql = new SQLCreator("NOTA_MANUAL");
		sql.addCampo("*");			
		
		sql.addCampo("Loja", data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("data",data.getConLog().toString(data.getData()),true,">=");
		sql.addCampo("data",data.getConLog().toString(UtilDate.addDiasData(data.getDataFim(), 1)),true,"<");
		sql.addCampo("Situacao", data.getConLog().toString(1),true);
		
		IRecordSet rst = data.getConLog().getRecordSet(sql.getSelect());
		boolean isValida = true;
		while (rst.next() && isValida == true){
			isValida = NotaManual.validSignature(rst.getString("ASSINA"),
							rst.getDate("data"),
							rst.getFloat("VALORFINAL"),
							rst.getFloat("DESCONTO"),
							rst.getFloat("ACRESCIMO"),
							rst.getString("CLIENTE_NOME"),
							rst.getString("CLIENTE_CPF_CNPJ"),
							rst.getInt("NOTA"),
							rst.getString("SERIE"),
							rst.getString("NFE_CHAVE"),
							rst.getShort("TIPONOTA"));
		}
		
		rst.close();
		
		return isValida;
	}
	/**
	 * Uses a local builder so the shared one is left unchanged. Returns true when every matching
	 * detail passes, or when none match.
	 */
	private boolean validaMeioPag(Date dataIni, Date dataFim,int codFinaliz,int tipoUso) {
		boolean valida = true;
		
		SQLCreator sql = new SQLCreator("FINALIZADORA_DET");	
		sql.addCampo("*");	
		sql.addCampo("CANCELADO", data.getConLog().toString(0),true);
		sql.addCampo("Loja", data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("Num_Pdv", data.getConLog().toString(data.getPdv()),true);
		sql.addCampo("data",data.getConLog().toString(dataIni),true,">=");
		sql.addCampo("data",data.getConLog().toString(dataFim),true,"<=");
		sql.addCampo("COD_FINALIZ", data.getConLog().toString(codFinaliz),true);
		sql.addCampo("TIPOUSO", data.getConLog().toString(tipoUso),true);
		
		IRecordSet rst = data.getConLog().getRecordSet(sql.getSelect());
	
		while(rst.next() && valida){
			valida = FinalizadoraDet.validSignature(rst.getString("ASSINA"),
								rst.getInt("GNF"),
								rst.getInt("CCF"),
								rst.getInt("NUM_CUPOM"),
								rst.getString("NUMERODEFABRICACAO"),
								rst.getInt("cod_finaliz"),
								rst.getDouble("valor"),
								rst.getDate("data"));
		}
		rst.close();
		return valida;
	}
	
	/**
	 * Returns null when the code is not in FINALIZADORAS. It runs one query per call, so one per
	 * output line.
	 */
	private String getDescFinaliz(int codigo){
		SQLCreator sql = new SQLCreator("FINALIZADORAS");
		sql.addCampo("DESCRICAO");
		sql.addCampo("CODIGO", data.getConLog().toString(codigo),true);
		IRecordSet rst = data.getConLog().getRecordSet(sql.getSelect());
		String retorno = "";
		if(rst.next()){
			retorno = rst.getString("DESCRICAO");
		}else{
			retorno =   null;
		}
		rst.close();
		return retorno;
	}

	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.A2;
	}
	
}
