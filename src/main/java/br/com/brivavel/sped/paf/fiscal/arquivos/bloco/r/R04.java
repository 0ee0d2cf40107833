/*
 * Builds the R04 lines of a PAF fiscal file: one fixed-width record for each coupon in total_cupom
 * that matches the block's store and PDV within the inclusive date range. makeBlock reads the
 * coupons and checks each row's signature. It gets the customer name through getNomeClienteByCpf,
 * and for a cancelled coupon it asks isCanceladoFechado whether payment detail rows exist. It then
 * appends the record to the inherited stringBufferAux. Printer fields come from the ImpressoraData
 * passed in, and the tabelacliente flag carries over between rows, so a failing Clientes lookup is
 * not retried.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.r;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.ImpressoraData;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.tlog.cadastro.TotalCupom;

import java.util.Date;

public class R04 extends Block {

    /**
     * Starts true and is switched off for good the first time the Clientes query throws, so later
     * coupons on this object skip that table.
     */
    private boolean tabelacliente;
    private ImpressoraData impressoraData;
    /**
     * Within this class it is only ever set to true, so the choice of how the model field is
     * written depends only on the signature result.
     */
    boolean assinaFabricacao = true;

    public R04(Saida s
            , boolean isReducaoZ
            , Conexao conLog
            , int loja
            , boolean validarassinatura
            , short pdv, Date dateinicial, Date dateFinal
            , ImpressoraData impressoraData
    ) {
        // Block receives the store, PDV, date range, signature-validation flag and log connection,
        // and makes them available through data.
        super(s, isReducaoZ, conLog, loja, validarassinatura, pdv, dateinicial, dateFinal);
        this.impressoraData = impressoraData;
        assinaFabricacao = true;
        tabelacliente = true;
    }

    @Override
    public StringBuffer makeBlock() {
        sql = new SQLCreator("total_cupom");
        sql.addCampo("data");
        sql.addCampo("num_pdv");
        sql.addCampo("num_cupom");
        sql.addCampo("venda_bruta");
        sql.addCampo("descontos");
        sql.addCampo("descontoitem");
        sql.addCampo("cancelamentos");
        sql.addCampo("acrescimo");
        sql.addCampo("dataabertura");
        sql.addCampo("cpfcnpjcliente");
        sql.addCampo("cancelado");
        sql.addCampo("nroccf");
        sql.addCampo("tipoacrescimo");
        sql.addCampo("assina");
        sql.addCampo("NUMERODEFABRICACAO");

        // Filters on equal store and PDV, with data between the start and end dates inclusive;
        // both bounds use the data column with different operators.
        sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
        sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
        sql.addCampo("data", data.getConLog().toString(data.getData()), true, ">=");
        sql.addCampo("data", data.getConLog().toString(data.getDataFim()), true, "<=");
        rst = data.getConLog().getRecordSet(sql.getSelect());

        // Each coupon yields one record ending in CRLF; field order and widths are fixed, so
        // adding or moving an append shifts every later field.
        while (rst.next()) {
            // data.getPdv() matches the row's num_pdv because the query filters on it.
            String nomeCliente = getNomeClienteByCpf(rst.getLong("CPFCNPJCLIENTE"), data.getLoja(), rst.getDate("data"), data.getPdv(), rst.getInt("NUM_CUPOM"));
            boolean retAssinatura;
            // Rows with num_pdv 0 or a negative descontoitem count as signed without calling
            // TotalCupom.validSignature.
            if (rst.getInt("num_pdv") != 0) {
                if (rst.getDouble("DESCONTOITEM") < 0) {
                    retAssinatura = true;
                } else {
                    retAssinatura = TotalCupom.validSignature(rst.getString("ASSINA"),
                            rst.getInt("CANCELADO"), rst.getDouble("DESCONTOITEM"), rst.getDouble("CANCELAMENTOS"), rst.getDouble("DESCONTOS"),
                            rst.getDouble("VENDA_BRUTA"), rst.getInt("NUM_CUPOM"), rst.getInt("NROCCF"), rst.getString("NUMERODEFABRICACAO"));
                }
            } else {
                retAssinatura = true;
            }
            // A valid signature still fails when the printer data is not validated; with
            // Parameters.PAF_ASSINATURA off, every row counts as valid.
            if (retAssinatura) {
                retAssinatura = impressoraData.isValidado();
            }
            if (!Parameters.PAF_ASSINATURA) {
                retAssinatura = true;
            }

            stringBufferAux.append(getEnumBlock().getDescricao());
            stringBufferAux.append(format(impressoraData.getNumeroDeFabricacao(), 20));
            stringBufferAux.append(format(impressoraData.getMfAdicional(), 1));

            // When the signature fails and data.isValidarAssinatura() is set, the model is
            // formatted with the extra "?" argument; otherwise it is written with the plain
            // 20-character format.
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
            // The CCF number comes before the coupon number, each zero-padded to nine digits, e.g.
            // 123 becomes 000000123.
            stringBufferAux.append(Funcoes.format(rst.getInt("nroccf"), "000000000"));
            stringBufferAux.append(Funcoes.format(rst.getInt("num_cupom"), "000000000"));

            // If reading or formatting the opening date throws, the coupon date is written
            // instead, so the line keeps its width.
            try {
                stringBufferAux.append(UtilDate.format(rst.getDate("dataabertura"), "yyyyMMdd"));
            } catch (Exception e) {
                stringBufferAux.append(UtilDate.format(rst.getDate("data"), "yyyyMMdd"));
            }
            double vlrCupomTotal = 0d;
            double vlrCupomSubTotal = 0d;
            // Acrescimo is added to the total, the other values are deducted, and it is left out
            // of the subtotal. Example: bruta 100, descontos 5, acrescimo 2, cancelamentos 0,
            // descontoitem 1 gives total 96 and subtotal 94.
            vlrCupomTotal = rst.getDouble("venda_bruta")
                    - rst.getDouble("Descontos")
                    + rst.getDouble("acrescimo")
                    - rst.getDouble("cancelamentos")
                    - rst.getDouble("descontoitem");
            vlrCupomSubTotal = rst.getDouble("venda_bruta")
                    - rst.getDouble("Descontos")
                    - rst.getDouble("Cancelamentos")
                    - rst.getDouble("DescontoItem");
            // A cancelled coupon keeps its subtotal only when finalizadora_det holds rows for it;
            // otherwise the subtotal is written as zero, while the total stays as computed.
            if (rst.getInt("cancelado") != 0) {
                if (!isCanceladoFechado(rst.getDate("data"), rst.getInt("num_cupom"))) {
                    vlrCupomSubTotal = 0d;
                }
            }
            // Only the coupon-level discount is written in this field; descontoitem affects the
            // total and subtotal but not this value.
            double desconto = rst.getDouble("descontos") * 100;
            double acrescimo = rst.getDouble("acrescimo") * 100;

            // Amounts are multiplied by 100 so two decimals become whole digits, e.g. a total of
            // 96.00 is written as 00000000009600.
            stringBufferAux.append(Funcoes.format(vlrCupomTotal * 100, "00000000000000"));
            stringBufferAux.append(Funcoes.format(desconto, "0000000000000"));//total descontos
            stringBufferAux.append("V");
            stringBufferAux.append(Funcoes.format(acrescimo, "0000000000000")); //TOTAL DE ACRESCIMO
            stringBufferAux.append("V");
            stringBufferAux.append(Funcoes.format(vlrCupomSubTotal * 100, "00000000000000"));//Subtotal Cupom
            // S marks a cancelled coupon and N any other.
            if (rst.getInt("cancelado") != 0) {
                stringBufferAux.append("S");
            } else {
                stringBufferAux.append("N");
            }
            stringBufferAux.append("0000000000000"); //VALOR ACESSORIO NAO TRIBUTAVEL
            // Type 1 writes A. Type 2 writes D only when the coupon discount is above zero, so
            // type 2 with no discount gives a blank, as any other type does.
            switch (rst.getInt("TipoAcrescimo")) {
                case 1:
                    stringBufferAux.append("A");
                    break;
                case 2:
                    if (desconto > 0) {
                        stringBufferAux.append("D");
                    } else {
                        stringBufferAux.append(" ");
                    }
                    break;
                default:
                    stringBufferAux.append(" ");
                    break;
            }
            // The name is padded to 40 characters and the CPF/CNPJ to 14 digits; a zero document
            // gives an empty name and fourteen zeros.
            stringBufferAux.append(format(nomeCliente, 40));
            stringBufferAux.append(Funcoes.format(rst.getLong("cpfcnpjcliente"), "00000000000000"));

            stringBufferAux.append("\r\n");

        }
        rst.close();
        return stringBufferAux;
    }

    /**
     * Resolves the customer name by trying sources in order: the GENERICO row of subtype 3 for
     * this coupon, then CLIENTE_CUPOM for the document and coupon, then Clientes by CPF while
     * tabelacliente is on, then CLIENTES_DATABSP by CPF if the name is still empty. A document of
     * zero or less returns an empty string without running any query.
     */
    private String getNomeClienteByCpf(long cpf, int loja, Date dataCupom, short pdv, int numeroCupom) {
        String retorno = "";
        if (cpf <= 0) {
            return retorno;
        }
        SQLCreator sql = new SQLCreator("GENERICO");
        sql.addCampo("TEXTO");
        sql.addCampo("SUBTIPO", data.getConLog().toString(3), true);
        sql.addCampo("LOJA", data.getConLog().toString(loja), true);
        sql.addCampo("DATA", data.getConLog().toString(dataCupom), true);
        sql.addCampo("NUMEROPDV", data.getConLog().toString(pdv), true);
        sql.addCampo("NUMEROCUPOM", data.getConLog().toString(numeroCupom), true);
        IRecordSet rst = data.getConLog().getRecordSet(sql.getSelect());
        // Once a GENERICO row exists its answer is final, even if empty. The name is the second
        // pipe-separated field, e.g. "A|NAME|B" gives "NAME"; text with no second field gives an
        // empty string through the catch.
        if (rst.next()) {
            String texto = rst.getString("TEXTO");
            try {
                retorno = texto.split("[|]")[1];
            } catch (Exception e) {
                retorno = "";
            }
            rst.close();
            return retorno;
        }
        rst.close();

        sql = new SQLCreator("CLIENTE_CUPOM");
        sql.addCampo("NOME");
        sql.addCampo("CPFCNPJ", data.getConLog().toString(cpf), true);
        sql.addCampo("LOJA", data.getConLog().toString(loja), true);
        sql.addCampo("DATA", data.getConLog().toString(dataCupom), true);
        sql.addCampo("NUM_PDV", data.getConLog().toString(pdv), true);
        sql.addCampo("NUM_CUPOM", data.getConLog().toString(numeroCupom), true);
        rst = data.getConLog().getRecordSet(sql.getSelect());
        if (rst.next()) {
            retorno = rst.getString("NOME");
            rst.close();
        } else {
            rst.close();
            // A throw here turns tabelacliente off, so later calls on this object go straight from
            // CLIENTE_CUPOM to CLIENTES_DATABSP.
            if (tabelacliente) {
                try {
                    sql = new SQLCreator("Clientes");
                    sql.addCampo("NOME");
                    sql.addCampo("CPF", data.getConLog().toString(cpf), true);
                    rst = data.getConLog().getRecordSet(sql.getSelect());
                    if (rst.next()) {
                        retorno = rst.getString("NOME");
                    }
                    rst.close();
                } catch (Exception e) {
                    tabelacliente = false;
                }
            }
        }
        // Runs after any earlier miss, including when CLIENTE_CUPOM returned an empty name.
        if (retorno.equals("")) {
            try {
                sql = new SQLCreator("CLIENTES_DATABSP");
                sql.addCampo("NOME");
                sql.addCampo("CPF", data.getConLog().toString(cpf), true);
                rst = data.getConLog().getRecordSet(sql.getSelect());
                if (rst.next()) {
                    retorno = rst.getString("NOME");
                }
                rst.close();
            } catch (Exception e) {
                // A failure on CLIENTES_DATABSP leaves the name empty; the Clientes lookup stays on.
            }
        }
        return retorno;
    }

    /**
     * Returns true when finalizadora_det has at least one row for this store, PDV, date and
     * coupon, as reported by getExiste.
     */
    private boolean isCanceladoFechado(Date dataCupom, int numCupom) {
        SQLCreator sql = new SQLCreator("finalizadora_det");
        sql.addCampo("*");
        sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
        sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
        sql.addCampo("data", data.getConLog().toString(dataCupom), true);
        sql.addCampo("NUM_CUPOM", data.getConLog().toString(numCupom), true);
        return sql.getExiste(data.getConLog());
    }

    /**
     * Its description is appended at the start of every coupon record.
     */
    @Override
    public BlockPafEnum getEnumBlock() {
        return BlockPafEnum.R04;
    }
}
