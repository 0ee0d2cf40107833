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
import br.com.brivavel.visualstore.cadastro.notamanual.NotaManual;

import java.util.Date;

/**
 * J1 identifica todas operações de emissão de Nota Manual.
 *
 */
public class J1 extends Block {

    boolean assinaFabricacao = true;

    U1 u1;

    public J1(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, U1 u1) {
        super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
        this.assinaFabricacao = true;
        this.u1 = u1;
    }

    @Override
    public StringBuffer makeBlock() {
        this.sql = new SQLCreator("NOTA_MANUAL");
        this.sql.addCampo("*");
        this.sql.addCampo("loja", this.data.getConLog().toString(this.data.getLoja()), true);
        this.sql.addCampo("data", this.data.getConLog().toString(this.data.getData()), true, ">=");
        this.sql.addCampo("situacao", this.data.getConLog().toString(1), true);
        // The upper bound is one day past dataFim and exclusive, so notes dated during the last
        // day are also caught, but none of the next day.
        this.sql.addCampo("data", this.data.getConLog().toString(UtilDate.addDiasData(this.data.getDataFim(), 1)), true, "<");
        this.rst = this.data.getConLog().getRecordSet(this.sql.getSelect());
        double vlrCupomSubTotal = 0;
        double vlrCupomTotal = 0;
        boolean assina = false;
        while (this.rst.next()) {

            // Total adds the surcharge to the net value; the subtotal in field 04 leaves it out.
            // Example: 100.00 - 5.00 + 2.00 gives 97.00 total and 95.00 subtotal.
            vlrCupomTotal = (this.rst.getDouble("VALORFINAL") - this.rst.getDouble("Desconto") + this.rst.getDouble("acrescimo"));
            vlrCupomSubTotal = (this.rst.getDouble("VALORFINAL") - this.rst.getDouble("Desconto"));
            // The signature is checked only when the issuer CNPJ record is validated; otherwise
            // the note counts as unsigned without calling validSignature.
            assina = u1.isValidado();
            if (assina) {
                assina = NotaManual.validSignature(
                        this.rst.getString("ASSINA"),
                        this.rst.getDate("data"),
                        this.rst.getFloat("VALORFINAL"),
                        this.rst.getFloat("DESCONTO"),
                        this.rst.getFloat("ACRESCIMO"),
                        this.rst.getString("CLIENTE_NOME"),
                        this.rst.getString("CLIENTE_CPF_CNPJ"),
                        this.rst.getInt("NOTA"),
                        this.rst.getString("SERIE"),
                        this.rst.getString("NFE_CHAVE"),
                        this.rst.getShort("TIPONOTA"));
            }
            // With PAF_ASSINATURA off, every row is reported as signed, whatever the checks above
            // returned.
            if (!Parameters.PAF_ASSINATURA) {
                assina = true;
            }
            this.stringBufferAux.append(this.getEnumBlock().getDescricao()); // 01 Registro.
            this.stringBufferAux.append(u1.getCnpj()); // 02 CnpjEmitente
            this.stringBufferAux.append(UtilDate.format(this.rst.getDate("data"), "yyyyMMdd")); // 03 Data da Emis; bn
            // Money is written in cents with no separator: 95.00 becomes 00000000009500 in 14
            // digits.
            this.stringBufferAux.append(Funcoes.format(vlrCupomSubTotal * 100, "00000000000000")); // 04 Valor do Cupom; bn
            this.stringBufferAux.append(Funcoes.format((this.rst.getDouble("desconto") * 100), "0000000000000")); // 05 Valor do Descontos; bn
            this.stringBufferAux.append(this.rst.getDouble("desconto") > 0 ? "V" : " "); // Tipo de Desconto
            this.stringBufferAux.append(Funcoes.format((this.rst.getDouble("acrescimo") * 100), "0000000000000")); // 07 Acréscimo;bn
            this.stringBufferAux.append(this.rst.getDouble("acrescimo") > 0 ? "V" : " "); // Tipo de Acréscimo
            this.stringBufferAux.append(Funcoes.format(vlrCupomTotal * 100, "00000000000000")); // 08 Total do Cupom; bn
            this.stringBufferAux.append("N"); // 09 Cancelamento S ou N.
            this.stringBufferAux.append(Funcoes.format(0, "00000000000000")); // 10 Valor do Cancelamento; bn
            this.stringBufferAux.append(this.rst.getDouble("desconto") > 0 ? "D" : " "); // 11 Apontar se houve descontos.

            String tipoNota = "";
            String chave = "";
            String nomeCliente = "";
            long cpf = 0;
            // Only TIPONOTA 2 and 4 fill the key and client fields; any other type keeps the empty
            // name, zero CPF and a key of 44 zeros.
            switch (this.rst.getByte("TIPONOTA")) {

                case 2:
                    tipoNota = "1";
                    chave = "00000000000000000000000000000000000000000000";
                    nomeCliente = "";
                    cpf = 0;
                    break;
                case 4:
                    tipoNota = "2";
                    // A blank NFE_CHAVE is written as 44 zeros so the key column keeps its width.
                    if (!this.rst.getString("NFE_CHAVE").trim().equals("")) {
                        chave = this.format(this.rst.getString("NFE_CHAVE"), 44);
                    } else {
                        chave = "00000000000000000000000000000000000000000000";
                    }
                    nomeCliente = this.rst.getString("CLIENTE_NOME");
                    cpf = this.rst.getLong("CLIENTE_CPF_CNPJ");
                    break;
                default:
                    tipoNota = "0";
                    chave = "00000000000000000000000000000000000000000000";
                    break;
            }
            this.stringBufferAux.append(this.format(nomeCliente, 40)); // 12 Nome do cliente; bn
            this.stringBufferAux.append(Funcoes.format(cpf, "00000000000000")); // 12.1 CPF/CNPJ do cliente; bn
            this.stringBufferAux.append(Funcoes.format(this.rst.getLong("NOTA"), "0000000000")); // 13 Número da nota; bn
            this.stringBufferAux.append(this.format(this.rst.getString("SERIE"), 3)); // 14 Série da nota; bn
            this.stringBufferAux.append(chave); // 12.2 Chave da nota;
            // A failed signature puts "?" in the note type column in place of the type code.
            if (assina) {
                this.stringBufferAux.append(tipoNota); // 15 Tipo da nota.
            } else {
                this.stringBufferAux.append("?"); // 15 Assinatura inválida.
            }
            this.stringBufferAux.append("\r\n");
        }
        return this.stringBufferAux;
    }

    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.J1;
    }

}
