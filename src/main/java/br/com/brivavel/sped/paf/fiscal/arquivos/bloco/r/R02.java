/*
 * Writes one R02 line per `total_dia` row for the store and PDV whose data lies between the start
 * and end dates inclusive, in ascending date order. Each row's own signature is checked with
 * `TotalDia.validSignature`. That result is combined with the validation state of the caller's
 * `impressoraData`, which also supplies the mf adicional, model and user number fields. The
 * remaining fields come from the row, zero-padded or formatted to fixed widths, and each line ends
 * in CRLF.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.tlog.cadastro.TotalDia;

import java.util.Date;

public class R02 extends Block {

    /**
     * Must not be null: every row reads mf adicional, model and user number from it.
     */
    ImpressoraData impressoraData;

    public R02(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
            Date dataFim, ImpressoraData impressoraData) {

        super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
        this.impressoraData = impressoraData;
    }

    @Override
    public StringBuffer makeBlock() {

        sql = new SQLCreator("total_dia");
        sql.addCampo("*");
        sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
        sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
        // Both bounds are inclusive, so a one-day period needs data and dataFim to be equal.
        sql.addCampo("data", data.getConLog().toString(data.getData()), true, ">=");
        sql.addCampo("data", data.getConLog().toString(data.getDataFim()), true, "<=");

        sql.addSort("data", true);

        rst = data.getConLog().getRecordSet(sql.getSelect());
        while (rst.next()) {

            // The row is checked against its own stored values. A failing check cannot be restored
            // by `impressoraData`, only by the parameter override below.
            boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst
                    .getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst
                    .getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst
                    .getString("NOMEPAF"), rst.getLong("CNPJDESENVOLVEDOR"), rst.getLong("CNPJUSUARIO"));

            if (assina) {
                assina = impressoraData.isValidado();
            }

            if (!Parameters.PAF_ASSINATURA) {
                assina = true;
            }

            stringBufferAux.append(getEnumBlock().getDescricao());
            stringBufferAux.append(format(rst.getString("NUMERODEFABRICACAO"), 20));
            stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));

            // Same three-way choice for the model field as in R01: as read, with "?" when
            // validarAssinatura is set, or padded to 20.
            if (assina) {
                stringBufferAux.append(impressoraData.getModeloEcf());
            } else if (data.isValidarAssinatura()) {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
            } else {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
            }

            // User number as two digits, e.g. 3 becomes 03; num_reducao, num_cupom and CRO follow
            // with 6, 9 and 6 digits.
            stringBufferAux.append(Funcoes.format(impressoraData.getNumeroUsuario(), "00"));
            stringBufferAux.append(Funcoes.format(rst.getInt("num_reducao"), "000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("CRO"), "000000"));
            stringBufferAux.append(UtilDate.format(rst.getDate("data"), "yyyyMMdd"));
            // The emission timestamp is written in full, and then its time alone is written again
            // as HHmmss.
            stringBufferAux.append(UtilDate.format(rst.getDate("dataemissao"), "yyyyMMddHHmmss"));
            stringBufferAux.append(UtilDate.format(rst.getDate("dataemissao"), "HHmmss"));
            // Gross sales in cents over 14 digits, e.g. 12.5 becomes 1250 and is written as
            // 00000000001250.
            stringBufferAux.append(Funcoes.format((rst.getDouble("venda_bruta") * 100), "00000000000000"));
            // Constant flag written on every line.
            stringBufferAux.append("N");
            stringBufferAux.append("\r\n");

        }
        // Closed after the loop; with no rows, no R02 lines are added.
        rst.close();
        return stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R02;
    }
}
