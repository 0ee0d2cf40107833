/*
 * Builds the R07 lines of the fiscal file. Each line is one payment row read from the log
 * database, with the printer identification taken from the supplied ImpressoraData and the payment
 * method name looked up on the main connection. makeBlock runs a single query and walks its rows
 * in date, coupon and sequence order. It appends one fixed-width line per row to the inherited
 * stringBufferAux and returns that buffer, reusing the inherited sql and rst fields along the way.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.tlog.cadastro.EntOperTroco;
import br.com.brivavel.visualstore.tlog.cadastro.FinalizadoraDet;
import br.com.brivavel.visualstore.tlog.cadastro.Reabastecimento;

import java.util.Date;

public class R07 extends Block {
	/**
	 * Supplies the printer fields repeated on every line, and its isValidado result is ANDed into
	 * each row's signature check.
	 */
	private ImpressoraData impressoraData;
	/**
	 * Set to true here and again in the constructor, and never changed elsewhere in this class, so
	 * the model-field branches depend only on retAssinatura.
	 */
	boolean assinaFabricacao = true;

	public R07(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, ImpressoraData impressoraData) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);

		this.impressoraData = impressoraData;
		assinaFabricacao = true;
	}

	@Override
	public StringBuffer makeBlock() {
		String strsql = "";
		boolean retAssinatura;
		// The LEFT JOIN keeps payment rows that have no matching coupon total, and it brings in
		// TROCO for the change deduction below.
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
		sql.addCampo("T.NROCCF as NROCCF");
		sql.addCampo("F.CANCELADO");
		sql.addCampo("F.CCF");
		sql.addCampo("F.GNF");
		// Every row is tagged 1, so each row the query returns takes the first branch of the
		// switch.
		sql.addCampo("(1) as TABELA");
		// The flagged entries act as filters: the store, the PDV, and a date range from data to
		// dataFim with both ends included.
		sql.addCampo("F.loja", data.getConLog().toString(data.getLoja()), true);
		sql.addCampo("F.data", data.getConLog().toString(data.getData()), true, ">=");
		sql.addCampo("F.data", data.getConLog().toString(data.getDataFim()), true, "<=");
		sql.addCampo("F.num_pdv", data.getConLog().toString(data.getPdv()), true);
		strsql += sql.getSelect();
		// Sorting by date, coupon and sequence keeps each coupon's payments together and in the
		// order they were recorded.
		strsql += " ORDER BY DATA, NUM_CUPOM, SEQ ";

		rst = data.getConLog().getRecordSet(strsql); 
		// Loaded once before the loop so the 50 per-code lookups are not repeated for every row.
		String[] finaliza = getFinalizadorasDesc();
		while (rst.next()) {

			switch (rst.getInt("TABELA")) {

			case 1:

				retAssinatura = FinalizadoraDet.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("CCF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"), rst.getInt("cod_finaliz"), rst.getDouble("valor"), rst.getDate("data"));
				// Change is deducted only for payment code 1. For example, valor 50.00 with troco
				// 3.50 under code 1 gives 46.50; the same row under code 2 stays 50.00.
				double val = rst.getDouble("valor") - (rst.getInt("cod_finaliz") == 1 ? rst.getDouble("troco") : 0);

				if (retAssinatura)
					retAssinatura = impressoraData.isValidado();

				// With the signature parameter off, every row counts as signed, so the model field
				// is always written plainly.
				if (!Parameters.PAF_ASSINATURA)
					retAssinatura = true;

				stringBufferAux.append(getEnumBlock().getDescricao());
				stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
				stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));
				// A valid signature writes the model plainly. A failed one passes "?" to format
				// only when signature validation was requested, and otherwise the model is still
				// written plainly.
				if (assinaFabricacao && retAssinatura)
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				else if (data.isValidarAssinatura())
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
				else
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				stringBufferAux.append(format(Funcoes.format(impressoraData.getNumeroUsuario(), "00"), 2));
				stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000000"));
				// A positive usage type fills the GNF slot and zeroes the CCF slot; otherwise the
				// CCF is written and the GNF slot is zeroed.
				if (rst.getInt("tipouso") > 0) {
					stringBufferAux.append(Funcoes.format(0, "000000000"));
					stringBufferAux.append(Funcoes.format(rst.getInt("GNF"), "000000"));
				} else {
					stringBufferAux.append(Funcoes.format(rst.getInt("ccf"), "000000000"));
					stringBufferAux.append(Funcoes.format(0, "000000"));
				}
				// The payment code indexes a 50-entry array, so codes outside 0..49 raise
				// ArrayIndexOutOfBoundsException.
				stringBufferAux.append(format(finaliza[rst.getInt("cod_finaliz")], 15));
				// The amount is written in cents into 13 digits, so 46.50 becomes 4650 padded with
				// zeros.
				stringBufferAux.append(Funcoes.format(val * 100, "0000000000000"));
				// A cancelled payment repeats its amount after "S"; otherwise "N" is followed by a
				// zero amount.
				if (rst.getInt("cancelado") != 0) {
					stringBufferAux.append("S");
					stringBufferAux.append(Funcoes.format(val * 100, "0000000000000"));
				} else {
					stringBufferAux.append("N");
					stringBufferAux.append("0000000000000");
				}
				stringBufferAux.append("\r\n");
				break;
			case 2:
				retAssinatura = EntOperTroco.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
				stringBufferAux.append("R07");
				stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
				stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));
				if (assinaFabricacao && retAssinatura)
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				else if (data.isValidarAssinatura())
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
				else
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				stringBufferAux.append(format(Funcoes.format(impressoraData.getNumeroUsuario(), "00"), 2));
				stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000"));
				stringBufferAux.append("000000");
				stringBufferAux.append(Funcoes.format(rst.getInt("GNF"), "000000"));
				stringBufferAux.append("DINHEIRO       ");
				stringBufferAux.append(Funcoes.format((rst.getDouble("valor") - rst.getDouble("troco") * 100), "0000000000000"));
				stringBufferAux.append("N");
				stringBufferAux.append("0000000000000");
				stringBufferAux.append("\r\n");
				break;
			case 3:
				retAssinatura = Reabastecimento.validSignature(rst.getString("ASSINA"), rst.getInt("GNF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
				stringBufferAux.append("R07");
				stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
				stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));
				if (assinaFabricacao && retAssinatura)
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				else if (data.isValidarAssinatura())
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
				else
					stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
				stringBufferAux.append(format(Funcoes.format(impressoraData.getNumeroUsuario(), "00"), 2));
				stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000"));
				stringBufferAux.append("000000");
				stringBufferAux.append(Funcoes.format(rst.getInt("GNF"), "000000"));
				stringBufferAux.append("DINHEIRO       ");
				stringBufferAux.append(Funcoes.format(((rst.getDouble("valor") - rst.getDouble("troco")) * 100), "0000000000000"));
				stringBufferAux.append("N");
				stringBufferAux.append("0000000000000");
				stringBufferAux.append("\r\n");
				break;
			}
		}

		rst.close();
		return stringBufferAux;
	}

	/**
	 * Runs one query per code from 0 to 49 on the main connection. A code with no FINALIZADORAS
	 * row gets a placeholder name; for example, code 7 missing yields "finalizadora 07".
	 */
	private String[] getFinalizadorasDesc() {
		String[] finaliz;
		IRecordSet rst;
		SQLCreator sql;
		Conexao conDataBsp = Application.getInstance().getConexaoPrincipal();
		finaliz = new String[50];
		for (int i = 0; i < finaliz.length; i++) {
			sql = new SQLCreator("FINALIZADORAS");
			sql.addCampo("*");
			sql.addCampo("CODIGO", conDataBsp.toString(i), true);
			rst = conDataBsp.getRecordSet(sql.getSelect());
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
	 * Its description opens each line that the first switch branch writes.
	 */
	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.R07;
	}
}
