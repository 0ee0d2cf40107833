/*
 * Builds the R06 lines: one fixed-width record for each row of cupom_naofiscal that matches the
 * block's store and PDV within the inclusive date range. Rows are restricted to types 6, 7 and 9
 * and sorted by date, PDV, coupon and sequence. For each row, makeBlock checks the signature with
 * CupomNaoFiscal.validSignature and combines it with the printer validation and the PAF_ASSINATURA
 * parameter. It then writes the printer data, the counters, a type-specific GRG/CDC pair with a
 * two-letter code, and the closing date and time into the inherited stringBufferAux.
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
import br.com.brivavel.visualstore.tlog.cadastro.CupomNaoFiscal;

import java.util.Date;

public class R06 extends Block {

    private ImpressoraData impressoraData;
    /**
     * Within this class it is only ever set to true, so the model marking depends only on the
     * signature result.
     */
    boolean assinaFabricacao = true;

    public R06(Saida s
            , boolean isReducaoZ
            , Conexao conLog
            , int loja
            , boolean validarassinatura
            , short pdv, Date dateinicial, Date dateFinal
            , ImpressoraData impressoraData
    ) {
        super(s, isReducaoZ, conLog, loja, validarassinatura, pdv, dateinicial, dateFinal);
        this.impressoraData = impressoraData;
        assinaFabricacao = true;

    }

    @Override
    public StringBuffer makeBlock() {
        sql = new SQLCreator("cupom_naofiscal");
        sql.addCampo("*");
        sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
        sql.addCampo("data", data.getConLog().toString(data.getData()), true, ">=");
        sql.addCampo("data", data.getConLog().toString(data.getDataFim()), true, "<=");
        sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
        // Because of this filter, only types 6, 7 and 9 reach the switch below.
        sql.addCampo("tipo", "(6,7,9)", true, " IN ");

        // The sort keeps the records in date, PDV, coupon and sequence order.
        sql.addSort("data", true);
        sql.addSort("num_pdv", true);
        sql.addSort("num_cupom", true);
        sql.addSort("sequencial", true);
        rst = data.getConLog().getRecordSet(sql.getSelect());

        while (rst.next()) {
            // Unlike the coupon and item blocks, every row goes through validSignature, whatever
            // its PDV number.
            boolean retAssinatura = CupomNaoFiscal.validSignature(rst.getString("ASSINA"),
                    rst.getDate("DATAFECHAMENTO"), rst.getShort("TIPO"), rst.getInt("CDC"), rst.getInt("GNF"),
                    rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
            if (retAssinatura) {
                retAssinatura = impressoraData.isValidado();
            }
            if (!Parameters.PAF_ASSINATURA) {
                retAssinatura = true;
            }
            stringBufferAux.append(getEnumBlock().getDescricao());
            stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
            stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));
            // A failed signature passes "?" to format only when data.isValidarAssinatura() is set.
            if (assinaFabricacao && retAssinatura) {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
            } else {
                if (data.isValidarAssinatura()) {
                    stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
                } else {
                    stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
                }
            }
            stringBufferAux.append(format(Funcoes.format(impressoraData.getNumeroUsuario(), "00"), 2));
            // The coupon number is written in nine digits, then GNF in six.
            stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("GNF"), "000000"));
            // Each type writes a six-digit GRG, a four-digit CDC and a two-letter code. Only type
            // 9 fills GRG and only type 6 fills CDC, e.g. a type 6 row with CDC 12 writes 000000,
            // 0012 and CC.
            switch (rst.getInt("tipo")) {
                case 1://pagamento
                case 2://sangria
                case 3://Suprimento
                case 4://Transferencia
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    stringBufferAux.append("CM");
                    break;
                case 5://Recebimento
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    stringBufferAux.append("RV");
                    break;
                case 6://C.D.C
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(rst.getInt("CDC"), "0000"));
                    stringBufferAux.append("CC");
                    break;
                case 7://nao fiscal
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    stringBufferAux.append("CN");
                    break;
                case 8://-nao previstos
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    stringBufferAux.append("NC");
                    break;
                case 9:
                    stringBufferAux.append(Funcoes.format(rst.getInt("GRG"), "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    stringBufferAux.append("RG");
                    break;
                default:
                    stringBufferAux.append(Funcoes.format(0, "000000"));
                    stringBufferAux.append(Funcoes.format(0, "0000"));
                    // Unmatched types get zero counters and a two-character blank code.
                    stringBufferAux.append(format("", 2));
                    break;
            }
            // Both the date and the time come from datafechamento.
            stringBufferAux.append(UtilDate.format(rst.getDate("datafechamento"), "yyyyMMdd"));
            stringBufferAux.append(UtilDate.format(rst.getDate("datafechamento"), "HHmmss"));

            stringBufferAux.append("\r\n");
        }
        rst.close();
        return stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R06;
    }
}
