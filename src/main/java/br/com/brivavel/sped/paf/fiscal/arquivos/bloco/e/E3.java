package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.e;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;

/**
 * E3 - Identificação do ECF que emitiu o documento base da atualização do estoque. O construtor
 * lê a primeira abertura do PDV no período e deixa em impressoraData o ECF usado pelos blocos D2, H2
 * e R01 a R07 (null quando o PDV não abriu no período).
 */
public class E3 extends Block {

	public ImpressoraData impressoraData;

	public E3(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
			Date dataFim) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		// Rows are ordered by date, so only the earliest opening of the PDV in the period is used
		// and later ones are ignored.
		rst = conLog.getRecordSet("SELECT * FROM abertura WHERE loja = ? AND num_pdv = ? AND data >= ? AND data <= ? ORDER BY data",
				loja, pdv, data, dataFim);
		if (rst.next()) {
			impressoraData = new ImpressoraData(loja, rst.getDate("DATA"), pdv, rst.getInt("NUM_CUPOM"), rst
					.getString("ASSINA"), formatatexto(rst.getString("mfadicional").equals("") ? " " : rst
					.getString("mfadicional"), 1), formatatexto(rst.getString("modeloecflido").trim(), 20), rst
					.getInt("NroOrdemUsuario"), rst.getString("NUMERODEFABRICACAO"), formatatexto(rst.getString("TIPOECFLIDO"),
					7), formatatexto(rst.getString("MARCAECFLIDO"), 20));
		}
		rst.close();
	}

	@Override
	public StringBuffer makeBlock() {
		if (impressoraData == null)
			return stringBufferAux;

		// With PAF_ASSINATURA off, the model is always written as read.
		boolean assina = impressoraData.isValidado();
		if (!Parameters.PAF_ASSINATURA)
			assina = true;

		stringBufferAux.append(getEnumBlock().getDescricao());
		stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
		stringBufferAux.append(impressoraData.getMfAdicional());
		stringBufferAux.append(format(impressoraData.getTipoEcf(), 7));
		stringBufferAux.append(format(impressoraData.getMarcaEcf(), 20));
		// A signed model goes as stored, already cut to 20 by the constructor. Otherwise it is
		// "?"-filled only when validation was requested.
		if (assina)
			stringBufferAux.append(impressoraData.getModeloEcf());
		else if (data.isValidarAssinatura())
			stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
		else
			stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
		// O estoque do E2 é o da data de hoje, à zero hora.
		stringBufferAux.append(UtilDate.format(UtilDate.strToDate(UtilDate.format(new Date(), "dd/MM/yyyy"), "dd/MM/yyyy"),
				"yyyyMMddHHmmss"));
		// The time part written just above is always 000000, whatever the time of the run.
		stringBufferAux.append("\r\n");
		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.E3;
	}
}
