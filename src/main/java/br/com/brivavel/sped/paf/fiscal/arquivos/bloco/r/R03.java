package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.log.movimentacoes.R03Data;
import br.com.brivavel.visualstore.tlog.cadastro.ImpostoDia;
import br.com.brivavel.visualstore.tlog.cadastro.TotalDia;

import java.util.Date;

/**
 * Builds the R03 lines (partial totalizers) of each daily total for this store and PDV, from data
 * to dataFim inclusive, in ascending date order.
 */
public class R03 extends Block {

    ImpressoraData impressoraData;

    public R03(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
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
        sql.addCampo("data", data.getConLog().toString(data.getData()), true, ">=");
        sql.addCampo("data", data.getConLog().toString(data.getDataFim()), true, "<=");

        sql.addSort("data", true);

        rst = data.getConLog().getRecordSet(sql.getSelect());
        while (rst.next()) {

            // As in R02, the day's own signature is checked first, then the printer's validation.
            boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst
                    .getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst
                    .getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst
                    .getString("NOMEPAF"), rst.getLong("CNPJDESENVOLVEDOR"), rst.getLong("CNPJUSUARIO"));

            if (assina) {
                assina = impressoraData.isValidado();
            }

            R03Data data03 = new R03Data();
            data03.setNumeroFabricacao(rst.getString("NUMERODEFABRICACAO"));
            data03.setMfAdicional(impressoraData.getMfAdicional());
            data03.setModeloECFLido(impressoraData.getModeloEcf());
            data03.setNroOrdemUsuario(impressoraData.getNumeroUsuario());
            data03.setNumReducao(rst.getInt("NUM_REDUCAO"));
            makeTotalizadores(rst, data03, assina);
        }
        rst.close();
        return stringBufferAux;
    }

    /**
     * Appends the R03 lines of one total_dia row, in this order: one per IMPOSTO_DIA row of the
     * day, OPNF (TOTAL_PAGAMENTOS gross sales less change) and then DT, DS, AS, Can-T and Can-S
     * when above zero. A tax line keeps the model only when its own signature is valid as well.
     */
    public StringBuffer makeTotalizadores(IRecordSet rstDia, R03Data data03, boolean assina) {
        Conexao con = data.getConLog();
        String modelo = data03.getModeloECFLido();

        SQLCreator sqlI = new SQLCreator("IMPOSTO_DIA");
        sqlI.addCampo("*");
        sqlI.addCampo("loja", con.toString(rstDia.getInt("LOJA")), true);
        sqlI.addCampo("num_pdv", con.toString(rstDia.getInt("NUM_PDV")), true);
        sqlI.addCampo("data", con.toString(rstDia.getDate("DATA")), true);
        sqlI.addSort("COD_IMPOSTO", true);
        IRecordSet rstImposto = con.getRecordSet(sqlI.getSelect());
        while (rstImposto.next()) {
            boolean assinaImposto = assina && ImpostoDia.validSignature(rstImposto.getString("ASSINA"),
                    rstImposto.getDouble("ALIQUOTA"), rstImposto.getString("TRIBUTACAO"), rstDia.getInt("NUM_REDUCAO"),
                    rstDia.getString("NUMERODEFABRICACAO"));
            data03.setModeloECFLido(modelo(assinaImposto, modelo));
            data03.setValorAcumulado(rstImposto.getDouble("BASE_CALCULO"));
            data03.setCodImposto(rstImposto.getInt("COD_IMPOSTO"));
            data03.setPercAliquota(rstImposto.getDouble("ALIQUOTA"));
            data03.setTributacao(rstImposto.getString("TRIBUTACAO"));
            stringBufferAux.append(data03.toString()).append("\r\n");
        }
        rstImposto.close();
        data03.setModeloECFLido(modelo(assina, modelo));

        sqlI = new SQLCreator("TOTAL_PAGAMENTOS");
        sqlI.addCampo("SUM(VENDA_BRUTA - TROCO) AS OP_N_FISCAIS");
        sqlI.addCampo("LOJA", con.toString(rstDia.getInt("LOJA")), true);
        sqlI.addCampo("NUM_PDV", con.toString(rstDia.getInt("NUM_PDV")), true);
        sqlI.addCampo("DATA", con.toString(rstDia.getDate("DATA")), true);
        sqlI.addGroupBy("LOJA, DATA, NUM_PDV");
        IRecordSet rstOpNFiscais = con.getRecordSet(sqlI.getSelect());
        if (rstOpNFiscais.next()) {
            totalizador(data03, rstOpNFiscais.getDouble("OP_N_FISCAIS"), R03Data.COD_OPNF, "OPNF", true);
        }
        rstOpNFiscais.close();

        totalizador(data03, rstDia.getDouble("DESCONTOS"), R03Data.COD_CANC_ICMS, "DT", false);
        totalizador(data03, rstDia.getDouble("DESCONTOSISSQN"), R03Data.COD_DESC_ISSQN, "DS", false);
        totalizador(data03, rstDia.getDouble("ACRESCIMOSISSQN"), R03Data.COD_ACRESC_ISSQN, "AS", false);
        totalizador(data03, rstDia.getDouble("CANCELAMENTOS"), R03Data.COD_CANC_ICMS, "Can-T", false);
        totalizador(data03, rstDia.getDouble("CANCELAMENTOSISSQN"), R03Data.COD_DESC_ISSQN, "Can-S", false);
        return stringBufferAux;
    }

    /** One line for a non-taxed totalizer; a zero amount gives a line only when sempre is set. */
    private void totalizador(R03Data data03, double valor, int codigo, String nome, boolean sempre) {
        if (sempre || valor > 0) {
            data03.setValorAcumulado(valor);
            data03.setCodImposto(codigo);
            data03.setPercAliquota(0.0);
            data03.setTributacao(nome);
            stringBufferAux.append(data03.toString()).append("\r\n");
        }
    }

    /** The model as read when signed (or with PAF_ASSINATURA off), "?"-filled when validation is requested. */
    private String modelo(boolean assina, String modelo) {
        if (assina || !Parameters.PAF_ASSINATURA || !data.isValidarAssinatura()) {
            return modelo;
        }
        return format(modelo, 20, "?");
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R03;
    }
}
