/*
 * Writes the D3 lines, one per item of the pre-sale documents included in the period, read in
 * store, document and sequence order. Each item's signature is checked against its stored fields
 * unless PAF_ASSINATURA is off. A failed check fills the description with "?" when validation is
 * requested. Quantities, prices, discounts and the tax code are turned into fixed-width digit
 * fields. Unlike D2, no U1 or printer checks take part here.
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
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;

public class D3 extends Block {

	public D3(Saida s,
			  boolean isReducaoZ,
			  Conexao conLog, 
			  int loja, 
			  boolean validarAssinatura, 
			  short pdv,
			  Date data,
			  Date dataFim
			  ) {
		super(s, 
			  isReducaoZ,
			  conLog, 
			  loja, 
			  validarAssinatura, 
			  pdv,
			  data,
			  dataFim);
	}

	public StringBuffer makeBlock() {		
		sql = new SQLCreator("DAV001_EMITIDOPROD");
		sql.addCampo("*");
		sql.addCampo("loja", data.getConLog().toString(data.getLoja()),true);
		sql.addCampo("DATA_INCLUSAO",data.getConLog().toString(data.getData()),true,">=");
		sql.addCampo("DATA_INCLUSAO", data.getConLog().toString(UtilDate.addDiasData(data.getDataFim(),1)),true,"<");
		sql.addSort("loja", true);
		sql.addSort("CODIGO", true);
		sql.addSort("SEQUENCIAL", true);

		rst = data.getConLog().getRecordSet(sql.getSelect());			

		while (rst.next()){
			boolean validSigProd = true;
			long codautomacao=0;

			// Read once because it is used both in the signature check and in the 14-character
			// product code field.
			codautomacao = rst.getLong("COD_AUTOMACAO");

			// A signature of 34 zeros is no signature: the item counts as not signed.
			if (rst.getString("ASSINA").trim().equals("0000000000000000000000000000000000")){
				validSigProd =false;
			}
			else{											
				// The signature covers the item discount plus the prorated discount, while the
				// line later writes DESCONTO alone.
				validSigProd = DavEmitidoSignature001.produto_valid(rst.getString("ASSINA").trim(),
											rst.getLong("CODIGO"),
											rst.getLong("loja"),
											rst.getDate("DATA_INCLUSAO"),
											rst.getInt("SEQUENCIAL"),
											codautomacao,
											rst.getString("DESCRICAO"),
											rst.getDouble("QUANTIDADE"),
											rst.getString("DESC_EMBALAGEM"),
											rst.getDouble("VALOR_UNITARIO"),
											(rst.getDouble("DESCONTO")+rst.getDouble("VLRDESCONTORATEADO")),
											rst.getDouble("ACRESCIMO"),
											rst.getDouble("VALOR_LIQUIDO"),
											rst.getString("TRIBUTACAO"),
											rst.getDouble("perc_imposto"),
											rst.getByte("CANCELADO"));
			}
			
			if(Parameters.PAF_ASSINATURA == false){
				validSigProd = true;
			}
	
			stringBufferAux.append( "D3");

			// Same document-number rule as D2: codes up to 1000000000 get the store number times
			// 1000000000 added.
			if (rst.getLong("CODIGO") > 1000000000)
			{
				stringBufferAux.append( Funcoes.format(rst.getLong("CODIGO"),"0000000000000"));	
			}else{
				stringBufferAux.append( Funcoes.format(rst.getLong("CODIGO")+ (data.getLoja()*1000000000L),"0000000000000"));
			}					
			stringBufferAux.append( UtilDate.format(rst.getDate("DATA_INCLUSAO"),"yyyyMMdd"));					
			stringBufferAux.append( Funcoes.format(rst.getInt("SEQUENCIAL"),"000"));
			// Formatted to 13 digits first, then padded to 14 characters.
			stringBufferAux.append( format(Funcoes.format(codautomacao,"0000000000000"),14));
			
			if(validSigProd){
				stringBufferAux.append( format(rst.getString("DESCRICAO"),100));	
			}else if(data.isValidarAssinatura()){
				stringBufferAux.append( format(rst.getString("DESCRICAO"),100,"?"));	
			}else{
				stringBufferAux.append( format(rst.getString("DESCRICAO"),100));
			}
			
			// Quantity in thousandths: 2.5 becomes 2500, written as 0002500.
			stringBufferAux.append( Funcoes.format(rst.getDouble("QUANTIDADE") * 1000,"0000000"));
			stringBufferAux.append(format(rst.getString("DESC_EMBALAGEM"),3));				
			stringBufferAux.append( Funcoes.format(rst.getDouble("VALOR_UNITARIO") * 100,"00000000"));
			stringBufferAux.append( Funcoes.format(rst.getDouble("DESCONTO") * 100,"00000000"));
			stringBufferAux.append( Funcoes.format(rst.getDouble("ACRESCIMO") * 100,"00000000"));
			stringBufferAux.append( Funcoes.format(rst.getDouble("VALOR_LIQUIDO") * 100,"00000000000000"));
			
			String tributacao;
			tributacao = rst.getString("TRIBUTACAO").toUpperCase();
			// An empty tax code fills the whole 5-character span of code and rate, so the line
			// length stays the same.
			if (tributacao.trim().equals(""))
			{
				stringBufferAux.append(format(tributacao,5));
			}
			else				
			{					
				stringBufferAux.append(format(tributacao,1));
				if(tributacao.contains("F")| 
						tributacao.contains("I") | 
						tributacao.contains("N")){
					stringBufferAux.append( Funcoes.format(0, "0000"));	
				}else{
					stringBufferAux.append( Funcoes.format(rst.getDouble("perc_imposto") * 100, "0000"));
				}
			}					
		
			// Any positive CANCELADO value marks the item with S, and zero or less gives N.
			stringBufferAux.append( rst.getByte("CANCELADO") > 0 ? "S":"N");
			stringBufferAux.append("3");
			stringBufferAux.append( "2");
			stringBufferAux.append("\r\n");
			
				
		}
		rst.close();			
		return stringBufferAux;
	}


	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.D3;
	}

}
