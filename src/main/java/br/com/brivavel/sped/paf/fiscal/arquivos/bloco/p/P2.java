/*
 * Writes the P2 product list: one line per product package that has an automation code and a tax
 * row for the store. It reads from the main application connection rather than the log connection
 * used by the J blocks. Within a Z reduction, only the first PDV to reduce writes the list. Each
 * row passes through a chain of signature checks, and the last one is the U1 validation. A row
 * that fails gets "?" in its unit field only when validarAssinatura is set.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.p;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.sped.utils.Utils;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;
import br.com.brivavel.visualstore.cadastro.embalagemloja.EmbalagemLoja;
import br.com.brivavel.visualstore.cadastro.produto.Produto;

import java.util.Date;

/**
 * P2 - Resgistro tipo Produto.
 *
 */
public class P2 extends Block {

    private U1 u1;

    public P2(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura,
            short pdv, Date data, Date dataFim, U1 u1) {
        super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
        this.u1 = u1;
    }

    @Override
    public StringBuffer makeBlock() {

        // When this is not the first PDV's reduction for the store and date, the buffer is
        // returned without adding any P2 line.
        if (this.data.isReducaoZ()
                && !Utils.isFirstPDVReducao(this.data.getLoja(), this.data.getData(), this.data.getPdv())) {
            return this.stringBufferAux;
        }
        String tipoCalc = "";
        // The inherited query builder is reset before its table and fields are replaced.
        this.sql.initialize();
        // EMBALAGEM is left-joined, so a package without a description row still appears, with a
        // null unit. Every other join is inner and drops the product if it has no match.
        this.sql.setTabela("PRODUTOS PP INNER JOIN EMBALAGEM_LOJA P ON PP.PRODUTO_ID = P.PRODUTO_ID "
                + "INNER JOIN AUTOMACAO AT ON AT.PRODUTO_ID = PP.PRODUTO_ID "
                + "AND AT.SEQ_EMBALAGEM = P.SEQUENCIA LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = PP.PRODUTO_ID AND E.SEQUENCIA = P.SEQUENCIA "
                + "INNER JOIN IMPOSTO_LOJA IL ON IL.PRODUTO_ID = P.PRODUTO_ID AND IL.SEQUENCIA = P.SEQUENCIA");

        this.sql.addCampo("AT.CODIGO_AUTOMACAO");
        this.sql.addCampo("AT.DIGITO_AUTOMACAO");
        this.sql.addCampo("AT.ASSINA as ASSINA_AT");
        this.sql.addCampo("PP.PRODUTO_ID");
        this.sql.addCampo("PP.DESCRICAO_COMPLETA");
        this.sql.addCampo("PP.DESCRICAO_REDUZIDA");
        this.sql.addCampo("E.DESCRICAO AS EMBALAGEM");
        this.sql.addCampo("PP.FABRICACAO_PROPRIA");
        this.sql.addCampo("IL.TIPO_ALIQUOTA");
        this.sql.addCampo("IL.ALIQUOTA");
        this.sql.addCampo("IL.ASSINA as ASSINA_IL");
        this.sql.addCampo("P.PRECO_VENDA");
        this.sql.addCampo("P.PRECO_PROMOCAO");
        this.sql.addCampo("P.PRECO_CLUBE");
        this.sql.addCampo("P.TIPO_CALCULO");
        this.sql.addCampo("P.ASSINA as ASSINA_P");
        this.sql.addCampo("PP.ASSINA as ASSINA_PP");
        this.sql.addCampo("P.TIPO_CALCULO");
        this.sql.addCampo("PP.CEST");
        this.sql.addCampo("PP.CODIGONCM");
        // Both the store package and the tax row are restricted to the same store.
        this.sql.addCampo("P.LOJA", Application.getInstance().getConexaoPrincipal().toString(this.data.getLoja()), true);
        this.sql.addCampo("IL.LOJA", Application.getInstance().getConexaoPrincipal().toString(this.data.getLoja()), true);
        this.sql.addSort("AT.CODIGO_AUTOMACAO", true);
        this.rst = Application.getInstance().getConexaoPrincipal().getRecordSet(this.sql.getSelect());
        // The checks run in sequence: product, automation code, tax, package prices, then U1. Each
        // check runs only while the earlier ones have passed, so the first failure skips the rest.
        boolean validSig = true;
        while (this.rst.next()) {
            if (validSig) {
                validSig = Produto.validSignature(
                        rst.getString("ASSINA_PP"),
                        rst.getString("DESCRICAO_COMPLETA"),
                        rst.getString("DESCRICAO_REDUZIDA"),
                        rst.getLong("PRODUTO_ID"));
            }
            if (validSig) {
                validSig = Automacao.validSignature(
                        rst.getString("ASSINA_AT"),
                        rst.getByte("DIGITO_AUTOMACAO"),
                        rst.getLong("CODIGO_AUTOMACAO"));
            }
            if (validSig) {
                validSig = EmbalagemLoja.validSignatureImposto(
                        rst.getString("ASSINA_IL"),
                        rst.getDouble("ALIQUOTA"),
                        rst.getString("TIPO_ALIQUOTA"));
            }
            if (validSig) {
                validSig = EmbalagemLoja.validSignatureEmbalagem(
                        rst.getString("ASSINA_P"),
                        rst.getDouble("PRECO_CLUBE"),
                        rst.getDouble("PRECO_PROMOCAO"),
                        rst.getDouble("PRECO_VENDA"));
            }
            if (validSig) {
                validSig = u1.isValidado();
            }
            // Turning off signature checking in Parameters overrides every failure above,
            // including a failed U1 validation.
            if (!Parameters.PAF_ASSINATURA) {
                validSig = true;
            }
            // ***PRODUTO*** // Não Repetir ; Não Utilizar Branco ;
            this.stringBufferAux.append(this.getEnumBlock().getDescricao()); // 01 registro
            this.stringBufferAux.append(u1.getCnpj()); // 02 Cnpj
            // The product code is the automation code times 10 plus its digit, built as 13 digits
            // and then fitted to 14 characters.
            this.stringBufferAux.append(this.format(
                    Funcoes.format(
                            rst.getLong("CODIGO_AUTOMACAO") * 10 + rst.getShort("DIGITO_AUTOMACAO"),
                            "0000000000000"), 14)); // 03 Código do produto
            this.stringBufferAux.append(this.format(Funcoes.format(rst.getLong("CEST"), "0000000"), 7)); // 04 CEST
            this.stringBufferAux.append(this.format(Funcoes.format(rst.getLong("CODIGONCM"), "00000000"), 8)); // 05 NCM
            this.stringBufferAux.append(this.format(this.rst.getString("DESCRICAO_COMPLETA"), 50));
            if (validSig) {
                this.stringBufferAux.append(this.format(this.rst.getString("EMBALAGEM"), 6)); // 07 Unidade
            } else //Marca ERRO ASSINATURA
            {
                // Without validarAssinatura, an invalid row is written the same way as a valid
                // one.
                if (this.data.isValidarAssinatura()) {
                    this.stringBufferAux.append(this.format(this.rst.getString("EMBALAGEM"), 6, "?")); // 07 Unidade
                } else {
                    this.stringBufferAux.append(this.format(this.rst.getString("EMBALAGEM"), 6));
                }
            }
            // tipoCalc is never assigned after its declaration, so this column always comes from
            // TIPO_CALCULO.
            if (tipoCalc.equals("")) {
                this.stringBufferAux.append(this.format(this.rst.getString("TIPO_CALCULO"), 1)); // 08 Tipo de cálculo
            } else {
                this.stringBufferAux.append(this.format(tipoCalc, 1)); // 08 Tipo de cálculo
            }
            // "P" marks the store's own manufacture and "T" marks a third-party product.
            if (this.rst.getBoolean("FABRICACAO_PROPRIA")) {
                this.stringBufferAux.append("P");
            } else {
                this.stringBufferAux.append("T");
            }
            this.stringBufferAux.append(Funcoes.mid(this.rst.getString("TIPO_ALIQUOTA"), 0, 1)); // 10 Tipo de aliquota
            // The rate is written in hundredths over 4 digits, so 18 gives "1800". The sale price
            // is written in cents over 12 digits, so 5.5 gives "000000000550".
            this.stringBufferAux.append(Funcoes.format(this.rst.getFloat("ALIQUOTA") * 100, "0000"));
            this.stringBufferAux.append(Funcoes.format(this.rst.getFloat("PRECO_VENDA") * 100, "000000000000"));
            this.stringBufferAux.append("\r\n");
            // The flag is reset so that a failed signature on one row does not skip the checks on
            // the next row.
            validSig = true;
        }
        // The result set is closed only after every row has been written.
        this.rst.close();
        return this.stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.P2;
    }

}
