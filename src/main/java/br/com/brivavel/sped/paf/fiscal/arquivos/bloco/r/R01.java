/*
 * Builds the single R01 text line for one store, PDV and start date. It reads the first `abertura`
 * row that matches the store, the PDV and the exact date, sorted by data descending, and rebuilds
 * `impressoraData` from that row. It then appends fixed-width fields from that row, the store
 * record, the developer record, the period dates and the laudo. Nothing is appended when no row
 * matches. The record set is closed before returning or throwing. The signature state decides how
 * the model field is written.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class R01 extends Block {

    /**
     * Passed in by the constructor, but `makeBlock` replaces it with one built from the `abertura`
     * row whenever a row is found.
     */
    private ImpressoraData impressoraData;
    /**
     * Appended unchanged as the last field, so its width depends entirely on what the caller
     * passes.
     */
    private String laudo;

    public R01(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data,
            Date dataFim, String laudo, ImpressoraData impressoraData) {

        super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
        this.laudo = laudo;
        this.impressoraData = impressoraData;
    }

    @Override
    public StringBuffer makeBlock() {
        // Starts true so that only the impressora validation decides the signature state before
        // the parameter override.
        boolean assina = true;
        sql = new SQLCreator("abertura");
        sql.addCampo("*");
        sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
        sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
        // Matches only the exact start date; dataFim is not a filter here and only appears in the
        // output.
        sql.addCampo("data", data.getConLog().toString(data.getData()), true, "=");
        sql.addSort("data", false);
        rst = data.getConLog().getRecordSet(sql.getSelect());

        // An if rather than a loop, so only the first row is used and at most one R01 line is
        // produced.
        if (rst.next()) {
            // An empty mfadicional becomes a single space so the one-character field still has
            // content.
            impressoraData = new ImpressoraData(data.getLoja(), rst.getDate("DATA"), data.getPdv(), rst.getInt("NUM_CUPOM"), rst
                    .getString("ASSINA"), formatatexto(rst.getString("mfadicional").equals("") ? " " : rst
                    .getString("mfadicional"), 1), formatatexto(rst.getString("modeloecflido").trim(), 20), rst
                    .getInt("NroOrdemUsuario"), rst.getString("NUMERODEFABRICACAO"), formatatexto(rst.getString("TIPOECFLIDO"),
                    7), formatatexto(rst.getString("MARCAECFLIDO"), 20));

            stringBufferAux.append(getEnumBlock().getDescricao());
            stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
            stringBufferAux.append(impressoraData.getMfAdicional());
            stringBufferAux.append(format(impressoraData.getTipoEcf(), 7));
            stringBufferAux.append(format(impressoraData.getMarcaEcf(), 20));

            if (assina) {
                assina = impressoraData.isValidado();
            }

            // When the PAF_ASSINATURA parameter is off, the signature check is ignored and the
            // model is always written as read.
            if (!Parameters.PAF_ASSINATURA) {
                assina = true;
            }

            // Three outcomes for the model field. A valid or unchecked signature writes it as
            // read. An invalid one with validarAssinatura set passes "?" to `format`. Otherwise it
            // is padded to 20 normally.
            if (assina) {
                stringBufferAux.append(impressoraData.getModeloEcf());
            } else if (data.isValidarAssinatura()) {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20, "?"));
            } else {
                stringBufferAux.append(format(impressoraData.getModeloEcf(), 20));
            }

            stringBufferAux.append(format(rst.getString("VERSAOSB"), 10));
            stringBufferAux.append(UtilDate.format(rst.getDate("DATAHORAGRAVSB"), "yyyyMMddHHmmss"));

            // PDV number zero-padded to three digits, e.g. 7 becomes 007.
            stringBufferAux.append(Funcoes.format(data.getPdv(), "000"));

            // Loja info
            Lojas lojaInfo = new Lojas(Application.getInstance().getConexaoPrincipal(), 999999);

            // If the store cannot be loaded, the record set is closed first and the store's error
            // message is raised as a RuntimeException, so no partial line is returned.
            if (!lojaInfo.editar(data.getLoja())) {
                rst.close();
                throw new RuntimeException(lojaInfo.data.erros.getMensagem());
            }

            String inscEst = lojaInfo.data.getInscestadual();
            // Strips dots, slashes and hyphens before padding to 14, e.g. 12.345/678-9 becomes
            // 123456789.
            inscEst = inscEst.replaceAll("[./-]", "");

            stringBufferAux.append(Funcoes.format(lojaInfo.data.getCgc(), "00000000000000"));
            stringBufferAux.append(format(inscEst, 14));
            // Desenvolvedor info
            Desenvolvedor desenInfo = new Desenvolvedor(Application.getInstance().getConexaoPrincipal());
            // Same close-then-throw handling as the store lookup, using the developer's error
            // message.
            if (!desenInfo.carregar()) {
                rst.close();
                throw new RuntimeException(desenInfo.data.erros.getMensagem());
            }

            stringBufferAux.append(Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"));
            stringBufferAux.append(format(desenInfo.data.getInscestadual(), 14));
            stringBufferAux.append(format(desenInfo.data.getInscmunicipal(), 14));
            // Accents are removed after the name has been cut or padded to 40.
            stringBufferAux.append(Funcoes.removerAcento((format(desenInfo.data.getRazaosocial(), 40))));
            stringBufferAux.append(format(desenInfo.data.getNomePafecf(), 40));

            stringBufferAux.append(format(rst.getString("VERSAOPDV"), 10));
            stringBufferAux.append(format(rst.getString("MD5EXEC"), 32));

            // Period start and end dates, each as yyyyMMdd.
            stringBufferAux.append(UtilDate.format(data.getData(), "yyyyMMdd"));
            stringBufferAux.append(UtilDate.format(data.getDataFim(), "yyyyMMdd"));
            stringBufferAux.append(laudo);

            stringBufferAux.append("\r\n");
        }
        // Closed whether or not a row was found.
        rst.close();
        return stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R01;
    }

    /**
     * Standalone check that prints the current date in the default locale and in German full
     * format; `makeBlock` does not use it.
     */
    public static void main(String[] args) {

        System.out.print(Locale.getDefault() + ": ");
        System.out.println(DateFormat.getInstance().format(new Date()));

        System.out.print(Locale.GERMAN.getLanguage() + ": ");
        System.out.println(DateFormat.getDateInstance(DateFormat.FULL, new Locale(Locale.GERMAN.getLanguage()))
                .format(new Date()));
    }
}
