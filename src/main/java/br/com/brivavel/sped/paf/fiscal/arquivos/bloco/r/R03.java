package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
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

        // Days come in date order, and each day then runs its own IMPOSTO_DIA and TOTAL_PAGAMENTOS
        // queries.
        rst = data.getConLog().getRecordSet("SELECT * FROM total_dia WHERE loja = ? AND num_pdv = ? AND data >= ?"
                + " AND data <= ? ORDER BY data", data.getLoja(), data.getPdv(), data.getData(), data.getDataFim());
        while (rst.next()) {

            // As in R02, the day's own signature is checked first, then the printer's validation.
            boolean assina = TotalDia.validSignature(rst.getString("ASSINA"), rst.getDouble("VENDA_BRUTA"), rst
                    .getDate("DATAEMISSAO"), rst.getDate("DATA"), rst.getInt("CRO"), rst.getInt("NUM_CUPOM"), rst
                    .getInt("NUM_REDUCAO"), rst.getString("NUMERODEFABRICACAO"), rst.getString("MD5EXEC"), rst
                    .getString("NOMEPAF"), rst.getLong("CNPJDESENVOLVEDOR"), rst.getLong("CNPJUSUARIO"));

            // The printer validation can only turn a valid day signature into invalid, never the
            // reverse.
            if (assina) {
                assina = impressoraData.isValidado();
            }

            // One R03Data is reused for every line of the day. Each line overwrites value, code,
            // rate and tributacao before toString.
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
    private void makeTotalizadores(IRecordSet rstDia, R03Data data03, boolean assina) {
        Conexao con = data.getConLog();
        // The model as read is kept here, since data03's model is overwritten for each tax line.
        String modelo = data03.getModeloECFLido();

        IRecordSet rstImposto = con.getRecordSet("SELECT * FROM IMPOSTO_DIA WHERE loja = ? AND num_pdv = ? AND data = ?"
                + " ORDER BY COD_IMPOSTO", rstDia.getInt("LOJA"), rstDia.getInt("NUM_PDV"), rstDia.getDate("DATA"));
        while (rstImposto.next()) {
            boolean assinaImposto = assina && ImpostoDia.validSignature(rstImposto.getString("ASSINA"),
                    rstImposto.getDouble("ALIQUOTA"), rstImposto.getString("TRIBUTACAO"), rstDia.getInt("NUM_REDUCAO"),
                    rstDia.getString("NUMERODEFABRICACAO"));
            // A tax line's model depends on both the day signature and the tax row's own
            // signature.
            data03.setModeloECFLido(modelo(assinaImposto, modelo));
            data03.setValorAcumulado(rstImposto.getDouble("BASE_CALCULO"));
            data03.setCodImposto(rstImposto.getInt("COD_IMPOSTO"));
            data03.setPercAliquota(rstImposto.getDouble("ALIQUOTA"));
            data03.setTributacao(rstImposto.getString("TRIBUTACAO"));
            stringBufferAux.append(data03.toString()).append("\r\n");
        }
        rstImposto.close();
        // This resets the model after the tax loop. Without it, the non-tax lines would inherit
        // the last tax row's model.
        data03.setModeloECFLido(modelo(assina, modelo));

        // This returns one row per store, day and PDV group. With no payments there is no row and
        // no OPNF line. Example: gross 100.00 with 5.00 change gives 95.00.
        IRecordSet rstOpNFiscais = con.getRecordSet("SELECT SUM(VENDA_BRUTA - TROCO) AS OP_N_FISCAIS FROM TOTAL_PAGAMENTOS"
                + " WHERE LOJA = ? AND NUM_PDV = ? AND DATA = ? GROUP BY LOJA, DATA, NUM_PDV", rstDia.getInt("LOJA"),
                rstDia.getInt("NUM_PDV"), rstDia.getDate("DATA"));
        if (rstOpNFiscais.next()) {
            totalizador(data03, rstOpNFiscais.getDouble("OP_N_FISCAIS"), R03Data.COD_OPNF, "OPNF", true);
        }
        rstOpNFiscais.close();

        // These five lines follow in this fixed order, each only when its amount is above zero.
        totalizador(data03, rstDia.getDouble("DESCONTOS"), R03Data.COD_CANC_ICMS, "DT", false);
        totalizador(data03, rstDia.getDouble("DESCONTOSISSQN"), R03Data.COD_DESC_ISSQN, "DS", false);
        totalizador(data03, rstDia.getDouble("ACRESCIMOSISSQN"), R03Data.COD_ACRESC_ISSQN, "AS", false);
        totalizador(data03, rstDia.getDouble("CANCELAMENTOS"), R03Data.COD_CANC_ICMS, "Can-T", false);
        totalizador(data03, rstDia.getDouble("CANCELAMENTOSISSQN"), R03Data.COD_DESC_ISSQN, "Can-S", false);
    }

    /** One line for a non-taxed totalizer; a zero amount gives a line only when sempre is set. */
    private void totalizador(R03Data data03, double valor, int codigo, String nome, boolean sempre) {
        // Zero and negative amounts give no line unless sempre is set.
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
        // With PAF_ASSINATURA off or no validation requested, the model stays as read even when
        // unsigned.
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
