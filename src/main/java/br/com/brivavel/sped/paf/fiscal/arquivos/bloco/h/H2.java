/*
 * Builds the H2 block from the TOTAL_CUPOM rows of the block's store, PDV and date range. For each
 * row it checks the coupon's own signature, then the U1 and printer validations. It then writes
 * one fixed-width, CR LF terminated line: identification from U1 and ImpressoraData, then the
 * coupon fields.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.h;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.tlog.cadastro.TotalCupom;

import java.util.Date;

/**
 * H2 - Troco em cartão: uma linha por cupom não cancelado do período com troco e sem pagamento em
 * dinheiro (finalizadora 1), isto é, troco devolvido no cartão.
 */
public class H2 extends Block {

	/**
	 * Supplies the CNPJ written on every line and a validation flag that every row depends on.
	 */
	private U1 u1;

	/**
	 * Supplies the ECF identification fields written on every line.
	 */
	private ImpressoraData impressoraData;

	public H2(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
			Date dataFim, U1 u1, ImpressoraData impressoraData) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		this.u1 = u1;
		this.impressoraData = impressoraData;
	}

	@Override
	public StringBuffer makeBlock() {
		Conexao con = data.getConLog();
		// Rows come in date then coupon order, so the lines follow that order.
		rst = con.getRecordSet("SELECT * FROM TOTAL_CUPOM T WHERE T.LOJA = ? AND T.NUM_PDV = ? AND T.DATA >= ? AND T.DATA <= ?"
				+ " AND T.TROCO > 0 AND T.CANCELADO = 0 AND NOT EXISTS (SELECT 1 FROM FINALIZADORA_DET F"
				+ " WHERE F.LOJA = T.LOJA AND F.DATA = T.DATA AND F.NUM_PDV = T.NUM_PDV AND F.NUM_CUPOM = T.NUM_CUPOM"
				+ " AND F.COD_FINALIZ = 1) ORDER BY T.DATA, T.NUM_CUPOM", data.getLoja(), data.getPdv(), data.getData(), data.getDataFim());
		while (rst.next()) {
			// The signature is recomputed from the same columns that are written or stored, so a
			// change to any of them makes validSig false.
			boolean validSig = TotalCupom.validSignature(rst.getString("ASSINA"), rst.getInt("CANCELADO"),
					rst.getDouble("DESCONTOITEM"), rst.getDouble("CANCELAMENTOS"), rst.getDouble("DESCONTOS"),
					rst.getDouble("VENDA_BRUTA"), rst.getInt("NUM_CUPOM"), rst.getInt("NROCCF"),
					rst.getString("NUMERODEFABRICACAO"));
			// Checks are chained: once a check fails, the later ones are skipped and validSig
			// stays false.
			if (validSig)
				validSig = u1.isValidado();
			if (validSig)
				validSig = impressoraData.isValidado();
			// With PAF_ASSINATURA off, every row is treated as signed whatever the checks
			// returned.
			if (!Parameters.PAF_ASSINATURA)
				validSig = true;

			stringBufferAux.append(getEnumBlock().getDescricao());
			stringBufferAux.append(u1.getCnpj());
			stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
			stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));
			stringBufferAux.append(format(impressoraData.getTipoEcf(), 7));
			stringBufferAux.append(format(impressoraData.getMarcaEcf(), 20));
			// The model is "?"-filled only when the signature failed and the block was asked to
			// validate signatures; otherwise it is padded normally.
			if (validSig || !data.isValidarAssinatura())
				stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
			else
				stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
			stringBufferAux.append(Funcoes.format(rst.getInt("NUM_CUPOM"), "000000000"));
			stringBufferAux.append(Funcoes.format(rst.getInt("NROCCF"), "000000000"));
			// The change is written in cents: 12.50 becomes 1250, padded to 13 digits as
			// 0000000001250.
			stringBufferAux.append(Funcoes.format(rst.getDouble("TROCO") * 100, "0000000000000"));
			stringBufferAux.append(UtilDate.format(rst.getDate("DATA"), "yyyyMMdd"));
			// The customer CPF or CNPJ is padded to 14 digits, so an 11-digit CPF gets leading
			// zeros.
			stringBufferAux.append(Funcoes.format(rst.getLong("CPFCNPJCLIENTE"), "00000000000000"));
			stringBufferAux.append("\r\n");
		}
		rst.close();
		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.H2;
	}
}
