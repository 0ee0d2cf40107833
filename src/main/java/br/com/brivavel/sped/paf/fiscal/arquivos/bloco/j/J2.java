/*
 * Builds the J2 lines of the fiscal file: one line per product item of every manual note that the
 * store issued between data and dataFim. Notes are joined to their item rows, so a note with three
 * items gives three lines, and each line repeats the note's number, series and key. Each item's
 * signature is checked only when the U1 block passed validation. When checking is switched off in
 * Parameters, every line is treated as valid. A line whose signature fails ends in "?" in place of
 * the note type.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.j;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u.U1;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.notamanual.produtos.Produtos;

import java.util.Date;

/**
 * J2 identifica todas operações de emissão de Nota Manual por item.
 *
 */
public class J2 extends Block {

    boolean assinaFabricacao = true;

    U1 u1;

    public J2(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, U1 u1) {
        super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
        this.assinaFabricacao = true;
        this.u1 = u1;
    }

    @Override
    public StringBuffer makeBlock() {
        // The join on codigo pairs each note with its item rows; a note with no item rows produces
        // no line here.
        this.sql = new SQLCreator("NOTA_MANUAL nm inner join NOTA_MANUAL_PROD nmp on nm.codigo = nmp.codigo");
        this.sql.addCampo("nm.nota");
        this.sql.addCampo("nm.serie");
        this.sql.addCampo("nm.NFE_CHAVE");
        this.sql.addCampo("nm.TIPONOTA");
        this.sql.addCampo("nm.DATA");
        this.sql.addCampo("nmp.*");
        this.sql.addCampo("nm.loja", this.data.getConLog().toString(this.data.getLoja()), true);
        // The start date is inclusive, so notes dated on data itself are selected.
        this.sql.addCampo("nm.data", this.data.getConLog().toString(this.data.getData()), true, ">=");
        // The end bound is dataFim plus one day, exclusive, the same as in J1.
        this.sql.addCampo("nm.data", this.data.getConLog().toString(UtilDate.addDiasData(this.data.getDataFim(), 1)), true, "<");
        // Only rows with situacao 1 are read.
        this.sql.addCampo("situacao", this.data.getConLog().toString(1), true);
        this.rst = this.data.getConLog().getRecordSet(this.sql.getSelect());
        boolean assina = false;
        while (this.rst.next()) {
            // A failed U1 validation marks every item invalid without checking its own signature;
            // the item check needs both the U1 result and a matching ASSINA for the CODIGO.
            assina = u1.isValidado();
            if (assina) {
                assina = Produtos.validSignature(
                        this.rst.getString("ASSINA"),
                        this.rst.getLong("CODIGO"));
            }
            if (!Parameters.PAF_ASSINATURA) {
                assina = true;
            }
            this.stringBufferAux.append(this.getEnumBlock().getDescricao()); // 01 Registro.
            this.stringBufferAux.append(u1.getCnpj()); // 02 CnpjEmitente
            this.stringBufferAux.append(UtilDate.format(this.rst.getDate("data"), "yyyyMMdd")); // 03 Data da Emis; bn
            this.stringBufferAux.append(Funcoes.format(this.rst.getShort("SEQUENCIAL"), "000")); // 04 Numero Seq ; bn
            // The item code joins the automation code and its check digit, so 789123 with digit 4
            // gives 7891234, padded to 14 digits.
            this.stringBufferAux.append(Funcoes.format(this.rst.getLong("COD_AUTOMACAO") * 10 + this.rst.getByte("DIG_AUTOMACAO"), "00000000000000")); // 05 Codigo; bn
            this.stringBufferAux.append(this.format(this.rst.getString("DESCPRODUTO"), 100)); // 06 Descricao item
            // The quantity is first converted to units through QTDECAIXA, with 0 treated as 1, and
            // then scaled by 100. For example, 2.5 boxes of 6 gives 1500, written as "0001500".
            this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("QUANTIDADE") * (this.rst.getByte("QTDECAIXA") == 0 ? 1 : this.rst.getByte("QTDECAIXA")) * 100, "0000000")); // 07 Quantidade; bn
            this.stringBufferAux.append(this.format(this.rst.getString("DESCCAIXA"), 3)); // 08 Unidade; bn
            // The money columns from here to PRECOLIQUIDO are written in cents, so 12.34 becomes
            // "00001234".
            this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("PRECO_UNITARIO") * 100, "00000000")); // 09 Valor Unitario;bn
            this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("DESCONTO") * 100, "00000000")); // 010 Desconto;bn
            this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("ACRESCIMO") * 100, "00000000")); // 011 Acréscimo;bn
            this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("PRECOLIQUIDO") * 100, "00000000000000")); // 012 Total; bn
            // This column is used both for the tax type and for the rule on whether a rate is
            // written.
            String tipoImposto = this.rst.getString("TIPO_ALIQUOTA").toUpperCase();

            // The tax field is always 7 characters: two spaces, the type letter and a 4-character
            // rate. A type of "T" with a rate of 17 gives "  T1700". A blank type gives 7 blank
            // characters.
            if (!tipoImposto.trim().equals("")) {
                this.stringBufferAux.append("  " + this.format(tipoImposto, 1)); // 13 - Tipo de Imposto.
                if ((tipoImposto.contains("F")) | (tipoImposto.contains("I")) | (tipoImposto.contains("N"))) {
                    this.stringBufferAux.append("0" + this.format(" ", 3)); // 13 - Aliquota Icms;bn
                } else {
                    this.stringBufferAux.append(Funcoes.format(this.rst.getDouble("perc_ALIQUOTA") * 100, "0000")); // 13 - Aliquota Icms;bn
                }
            } else {
                this.stringBufferAux.append(this.format(tipoImposto, 7)); // 13 - Tipo de Imposto e Aliquota em branco;bs
            }
            // Both status columns are written as the constant "2" for every item.
            this.stringBufferAux.append("2"); // 14 - Situacao do item; bs
            this.stringBufferAux.append("2"); // 15 Apontar se houve descontos; bs
            this.stringBufferAux.append(Funcoes.format(this.rst.getLong("NOTA"), "0000000000")); // 16 Numero de referencia; bs
            this.stringBufferAux.append(this.format(this.rst.getString("SERIE"), 3)); // 17 Serie de referencia; bs
            String chave = "";
            String tipoNota = "";
            // The same TIPONOTA mapping as J1 (44 zeros for a type other than 4), except a blank
            // NFE_CHAVE for type 4 is padded by format rather than replaced with zeros.
            switch (this.rst.getByte("TIPONOTA")) {

                case 2:
                    tipoNota = "1";
                    chave = "00000000000000000000000000000000000000000000";
                    break;
                case 4:
                    tipoNota = "2";
                    chave = this.format(this.rst.getString("NFE_CHAVE"), 44);
                    break;
                default:
                    tipoNota = "0";
                    chave = "00000000000000000000000000000000000000000000";
                    break;
            }
            this.stringBufferAux.append(chave);
            // A failed signature shows only in this last field, so the rest of the line stays
            // readable.
            if (assina) {
                this.stringBufferAux.append(tipoNota); // 19
            } else {
                this.stringBufferAux.append("?"); // 19
            }
            this.stringBufferAux.append("\r\n");
        }
        return this.stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.J2;
    }

}
