/*
 * Builds the R05 lines: one fixed-width record for each sold item in item_venda that matches the
 * block's store and PDV within the inclusive date range. makeBlock runs a single joined query that
 * adds any VW_ITEM_DESCONTO discount to the item's own discount, and it skips the item code
 * 999999999. It looks up the description and unit through AutomacaoFast on the main application
 * connection, checks the item signature, and appends the record to the inherited stringBufferAux.
 * Printer fields come from the ImpressoraData passed in.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.tlog.cadastro.ItemVenda;
import br.com.brivavel.visualstore.utils.AutomacaoFast;

import java.util.Date;

public class R05 extends Block {

    private ImpressoraData impressoraData;
    /**
     * Within this class it is only ever set to true, so the model marking depends only on the
     * signature result.
     */
    boolean assinaFabricacao = true;

    public R05(Saida s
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
        // The desconto column is the view's discount, or 0 when no view row matches, plus
        // item_venda.desconto; e.g. 1.00 plus 0.50 gives 1.50.
        String strsql = "select item_venda.data, item_venda.REGRACALCULO, item_venda.num_pdv, item_venda.num_cupom, item_venda.sequencial, "
                + " item_venda.cod_automacao, item_venda.NUMERODEFABRICACAO, item_venda.dig_automacao, item_venda.cod_interno, item_venda.sequencia, "
                + " item_venda.quantidade, item_venda.preco_venda, item_venda.preco_total, item_venda.aliquota, "
                + " (case when d.desconto IS null then 0 else d.DESCONTO end + item_venda.desconto) as desconto, "
                + " item_venda.aliq_reducao, item_venda.perc_imposto, item_venda.cancelado, item_venda.nroccf, item_venda.assina, item_venda.tributacao "
                + " from ITEM_VENDA left join VW_ITEM_DESCONTO D on item_venda.loja = d.loja and item_venda.data = d.data and item_venda.num_pdv = d.num_pdv and "
                + " item_venda.num_cupom = d.num_cupom and item_venda.sequencial = d.sequencial "
                + " left join total_cupom t "
                + " on item_venda.loja = t.loja and item_venda.data = t.data and item_venda.num_pdv = t.num_pdv and "
                + " item_venda.evento_cupom = t.evento_cupom and item_venda.evento_nsu = t.evento_nsu "
                + " where item_venda.data >= " + data.getConLog().toString(data.getData())
                + " and item_venda.data <= " + data.getConLog().toString(data.getDataFim()) + "and "
                + " item_venda.num_pdv = " + data.getPdv() + " and "
                + "item_venda.loja = " + data.getLoja();

        rst = data.getConLog().getRecordSet(strsql);
        // Each remaining item gives one CRLF-terminated record whose fields have a fixed order and
        // width.
        while (rst.next()) {
            // Items with this code produce no record at all.
            if (rst.getLong("cod_automacao") == 999999999) {
                continue;
            }
            // A new AutomacaoFast is built for each item, on the main connection rather than on
            // conLog.
            AutomacaoFast aut = new AutomacaoFast(Application.getInstance().getConexaoPrincipal());
            AutomacaoFast.Automacao prod = aut.getProdutoAutomacao(rst.getLong("cod_automacao"), data.getLoja());
            String descproduto;
            String embproduto;
            // Unknown products still get a record, with a placeholder description and unit un.
            if (prod.isExiste()) {
                descproduto = prod.getProduto().getDescricao();
                embproduto = prod.getEmbalagem().getDescricao();
            } else {
                descproduto = "produto nao cadastrado";
                embproduto = "un";
            }
            boolean retAssinatura;
            // Rows with num_pdv 0 count as signed. Any result is then ANDed with the printer
            // validation and forced to true when Parameters.PAF_ASSINATURA is off.
            if (rst.getInt("num_pdv") != 0) {
                retAssinatura = ItemVenda.validSignature(rst.getString("ASSINA"),
                        rst.getShort("CANCELADO"), rst.getDouble("PERC_IMPOSTO"), rst.getString("TRIBUTACAO"), rst.getDouble("PRECO_TOTAL"),
                        rst.getDouble("PRECO_VENDA"), rst.getDouble("QUANTIDADE"), rst.getShort("DIG_AUTOMACAO"), rst.getLong("COD_AUTOMACAO"),
                        rst.getInt("NROCCF"), rst.getInt("NUM_CUPOM"), rst.getString("NUMERODEFABRICACAO"));
            } else {
                retAssinatura = true;
            }
            if (retAssinatura) {
                retAssinatura = impressoraData.isValidado();
            }
            if (!Parameters.PAF_ASSINATURA) {
                retAssinatura = true;
            }
            stringBufferAux.append(getEnumBlock().getDescricao());
            stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
            stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));

            // As in the coupon block, a failed signature passes "?" to format only when
            // data.isValidarAssinatura() is set.
            if ((assinaFabricacao) && retAssinatura) {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
            } else {
                if (data.isValidarAssinatura()) {
                    stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
                } else {
                    stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
                }

            }
            stringBufferAux.append(format(Funcoes.format(impressoraData.getNumeroUsuario(), "00"), 2));
            // The coupon number comes before the CCF number here, the reverse of R04, followed by
            // the item sequence in three digits.
            stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("nroccf"), "000000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("sequencial"), "000"));
            // Code and check digit are joined as code*10+digit, e.g. 789123 with digit 4 gives
            // 7891234; this is zero-padded to 13 digits and fitted to 14 by formatatexto.
            stringBufferAux.append(formatatexto(Funcoes.format((rst.getLong("cod_automacao") * 10) + rst.getInt("dig_automacao"), "0000000000000"), 14));
            stringBufferAux.append(format(descproduto, 100));
            // Quantity is written in thousandths over seven digits, e.g. 1.5 becomes 0001500; the
            // unit price follows in cents over eight digits.
            stringBufferAux.append(Funcoes.format(rst.getDouble("quantidade") * 1000, "0000000"));
            stringBufferAux.append(format(embproduto, 3));
            stringBufferAux.append(Funcoes.format(rst.getDouble("preco_venda") * 100, "00000000"));
            // A discount of zero or more goes in the first eight-digit field, with zeros in the
            // second. A negative discount is written in the second field as its absolute value,
            // e.g. -2.50 gives 00000000 then 00000250.
            if (rst.getDouble("desconto") >= 0) {
                stringBufferAux.append(Funcoes.format(rst.getDouble("desconto") * 100, "00000000"));
                stringBufferAux.append("00000000");
            } else {
                stringBufferAux.append("00000000");
                stringBufferAux.append(Funcoes.format(Math.abs(rst.getDouble("desconto")) * 100, "00000000"));
            }
            // The net value subtracts the discount, so a negative discount raises it: 10.00 -
            // (-2.50) = 12.50, written as 1250 over 14 digits.
            double valorLiq = rst.getDouble("preco_total") - rst.getDouble("desconto");
            stringBufferAux.append(Funcoes.format(valorLiq * 100, "00000000000000"));
            String tipoImposto = rst.getString("TRIBUTACAO").toUpperCase();
            if (!tipoImposto.trim().equals("")) {
                stringBufferAux.append(format(tipoImposto, 3));//Indicador de situacao Tributaria do Item
                if (tipoImposto.contains("F")
                        | tipoImposto.contains("I")
                        | tipoImposto.contains("N")) {
                    stringBufferAux.append(format(" ", 4)); //Aliquota Efetiva
                } else {
                    stringBufferAux.append(Funcoes.format(rst.getDouble("perc_imposto") * 100, "0000"));
                }
            } else {
                stringBufferAux.append(format(tipoImposto, 7));
            }
            // N marks an item that is not cancelled and S any other.
            if (rst.getInt("cancelado") == 0) {
                stringBufferAux.append("N");
            } else {
                stringBufferAux.append("S");
            }
            // Three fixed zero-filled fields of 7, 13 and 13 characters.
            stringBufferAux.append("0000000");
            stringBufferAux.append("0000000000000");
            stringBufferAux.append("0000000000000");
            stringBufferAux.append(format(rst.getString("REGRACALCULO"), 1));
            // P marks an own-production product; T covers every other product, including when no
            // product was found.
            if (prod.getProduto() != null) {
                if (prod.getProduto().isProducaoPropria()) {
                    stringBufferAux.append("P");
                } else {
                    stringBufferAux.append("T");
                }
            } else {
                stringBufferAux.append("T");
            }
            // Two fixed one-character values close the record before the CRLF.
            stringBufferAux.append("3");
            stringBufferAux.append("2");

            stringBufferAux.append("\r\n");
        }
        rst.close();
        return stringBufferAux;
    }

    /**
     * Its description is appended at the start of every item record.
     */
    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R05;
    }

}
