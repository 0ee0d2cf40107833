/*
 * Writes the D2 lines, one per pre-sale document issued by the store in the period, each tied to
 * the fiscal printer data and the CNPJ from U1. For each document, the signature is checked first,
 * then the validity flags of U1 and of the printer data. The combined result decides whether the
 * printer model field is filled with "?". The document number, date, title, value, sale COO, PDV
 * and customer follow in fixed widths, and the COO width depends on the printer model.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.d;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.dav.DavEmitidoSignature001;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;

public class D2 extends Block {

	private U1 u1;

	private ImpressoraData impressoraData;

	public D2(Saida s, 
			boolean isReducaoZ,
			Conexao conLog, 
			int loja, 
			boolean validarAssinatura, 
			short pdv,
			Date data,
			Date dataFim,
			U1 u1,
			ImpressoraData impressoraData) {
		
		super(s, isReducaoZ,conLog, loja, validarAssinatura, pdv, data, dataFim);		
		this.u1 = u1;
		this.impressoraData = impressoraData;

	}

	public StringBuffer makeBlock() {		
		// Without an opening of the PDV in the period there is no ECF to write, as in E3.
		if (impressoraData == null)
			return stringBufferAux;
		sql = new SQLCreator("DAV001_EMITIDO");	
		sql.addCampo("loja",data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("data",data.getConLog().toString(data.getData()),true,">=");
		// The exclusive upper bound on the day after dataFim keeps the whole last day in range.
		sql.addCampo("data",data.getConLog().toString(UtilDate.addDiasData(data.getDataFim(), 1)),true,"<");
		sql.addCampo("*");
		sql.addSort("CODIGO", true);			
		rst = data.getConLog().getRecordSet(sql.getSelect());		
		String tipo = "";
		while (rst.next()){			
			//Valida da assinatura do orcamento
			boolean validSig = true;
			// A signature of 34 zeros is no signature: the document counts as not signed.
			if (rst.getString("ASSINA").trim().equals("0000000000000000000000000000000000")){
				validSig =false;
			}else{								
				validSig = DavEmitidoSignature001.valid(rst.getString("ASSINA"), 
									rst.getDouble("VALOR"), 
									rst.getDate("DATA"), 
									rst.getLong("CODIGO"), 
									rst.getInt("COO_VENDA"), 
									rst.getInt("PDV_VENDA"), 
									rst.getLong("CLIENTE_CPF"), 
									rst.getString("CLIENTE_NOME"));
			}
			
			// Each later check runs only if the previous one passed, so the first failure decides
			// the result.
			if(validSig){
				validSig = u1.isValidado();
			}
			
			if(validSig){
				validSig = impressoraData.isValidado();
			}
			
			// With PAF_ASSINATURA off, every check is overridden; a failed check fills the model
			// with "?" when validation is requested.
			if(Parameters.PAF_ASSINATURA == false){
				validSig = true;
			}
			
			
			

			stringBufferAux.append( "D2" );
			stringBufferAux.append( u1.getCnpj() );					
			stringBufferAux.append( format(impressoraData.getNumeroDeFabricacao(),20) );
			stringBufferAux.append( format(impressoraData.getMfAdicional(),1) );
			stringBufferAux.append( format(impressoraData.getTipoEcf(),7));
			stringBufferAux.append( format(impressoraData.getMarcaEcf(),20) );
			// The "?" model is written only when the checks failed and validation was requested.
			stringBufferAux.append( validSig || !data.isValidarAssinatura() ? format(impressoraData.getModeloEcf(),20) : format(impressoraData.getModeloEcf(),20,"?") );
			stringBufferAux.append( Funcoes.format(0,"000000000"));
			
			
			// Codes above 1000000000 are written as stored. Smaller ones get the store number
			// added in the billions place: store 3 and code 42 give 3000000042, written as
			// 0003000000042. The long literal keeps the product from overflowing int.
			if ((rst.getLong("CODIGO") > 1000000000) ) {				
				stringBufferAux.append( Funcoes.format(rst.getLong("CODIGO"),"0000000000000"));	
			}else{					
				stringBufferAux.append( Funcoes.format(rst.getLong("CODIGO")+(data.getLoja()*1000000000L),"0000000000000"));
			}
			
			stringBufferAux.append( UtilDate.format(rst.getDate("DATA"),"yyyyMMdd"));
			
			// Every branch sets tipo, so no value carries over from the previous row.
			switch(rst.getShort("TITULO") ){
				case 1: tipo="PEDIDO";break;
				case 2:	tipo="ORCAMENTO";break;
				default:
							tipo = "NAO INFORMADO";
					break;
			}
			
			stringBufferAux.append( format(tipo,30));		
			// Value in cents over 8 digits.
			stringBufferAux.append( Funcoes.format(rst.getFloat("VALOR") * 100,"00000000"));
			
			// The sale COO takes 9 digits when the model is in MODELOS_0909 or is empty, and 6
			// digits otherwise.
			boolean is0909 = Parameters.MODELOS_0909.contains(impressoraData.getModeloEcf().toUpperCase().trim());
			
			String  mascara = !is0909 && !impressoraData.getModeloEcf().isEmpty()
									?"000000": "000000000";

			stringBufferAux.append( Funcoes.format(rst.getInt("COO_VENDA"),mascara));
			stringBufferAux.append( Funcoes.format(rst.getInt("PDV_VENDA"),"000"));
			stringBufferAux.append( format(rst.getString("CLIENTE_NOME"),40));
			stringBufferAux.append( Funcoes.format(rst.getLong("CLIENTE_CPF"),"00000000000000"));
			stringBufferAux.append("\r\n");			
		}
				
		rst.close();			
		return stringBufferAux;
	}


	public BlockPafEnum getEnumBlock() {
			return BlockPafEnum.D2;
	}

}
