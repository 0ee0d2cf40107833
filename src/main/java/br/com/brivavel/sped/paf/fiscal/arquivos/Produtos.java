/*
 * Prints a store's product file: a P1 header (CNPJ, state and municipal registrations, company
 * name), one P2 line per product row, and a P9 trailer with the count of P2 lines. The company
 * name is printed with a "?" marker when PafGenerico.isTabelaInalterada reports a change. A
 * product's packaging is marked with "?" when any of four signature checks fails. setLoja must be
 * called before print(), and setTipoCalc can override the calculation type of every line.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.ConexaoConsole;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.utils.KeyCountTables;
import br.com.brivavel.sped.paf.fiscal.utils.PafGenerico;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.automacao.Automacao;
import br.com.brivavel.visualstore.cadastro.embalagemloja.EmbalagemLoja;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;
import br.com.brivavel.visualstore.cadastro.produto.Produto;

import java.io.IOException;

/**
 * Imprime os registros P1, P2 e P9 dos produtos da loja.
 */
public class Produtos extends Saida implements Runnable {

    /**
     * The constructor replaces this instance with the connection it receives.
     */
    private Conexao conBsp = new Conexao();
    private KeyCountTables keyCountTables;

    int loja = 0;
    /**
     * An empty string means each P2 line uses its row's TIPO_CALCULO. Any other value is printed
     * on every line instead.
     */
    String tipoCalc = "";

    public Produtos( Conexao conBsp, KeyCountTables keyCountTables) {

        this.conBsp = conBsp;
        this.keyCountTables = keyCountTables;
    }

    public void print() throws IOException {

        int cont = 0;
        String cnpj = "", inscEst = "", inscMuni = "";

        // If the store cannot be loaded, a RuntimeException with the load error is thrown before
        // anything is printed.
        Lojas lojaInfo = new Lojas(conBsp, 999999);
        if (!lojaInfo.editar(getLoja())) {
            throw new RuntimeException(lojaInfo.data.erros.getMensagem());
        }

        inscEst = lojaInfo.data.getInscestadual();
        inscMuni = lojaInfo.data.getInscmunicipal();
        // Dots, slashes and hyphens are removed from both registrations.
        inscEst = inscEst.replaceAll("[./-]", "");
        inscMuni = inscMuni.replaceAll("[./-]", "");
        // The CGC is zero-padded to 14 digits and cut to 14 characters. For example, 1234567000189
        // becomes "01234567000189".
        cnpj = Funcoes.mid(Funcoes.format(lojaInfo.data.getCgc(),
                "00000000000000"), 0, 14);

        boolean isTabelaInalterada = PafGenerico.isTabelaInalterada(conBsp,
                keyCountTables, 2);

        // Imprimir cabeçalho
        super.print("P1");
        super.print(cnpj);
        super.print(inscEst, 14);
        super.print(inscMuni, 14);

        // Imprindo razão social
        if (isTabelaInalterada) {
            super.print(lojaInfo.data.getRazaosocial(), 50);
        } else {
            super.print(lojaInfo.data.getRazaosocial(), 50, "?");
        }

        super.print("\r\n");

        // Obter dados
        SQLCreator sql = new SQLCreator(
                "PRODUTOS PP INNER JOIN EMBALAGEM_LOJA P ON PP.PRODUTO_ID = P.PRODUTO_ID "
                        + "INNER JOIN AUTOMACAO AT ON AT.PRODUTO_ID = PP.PRODUTO_ID "
                        + "AND AT.SEQ_EMBALAGEM = P.SEQUENCIA LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = PP.PRODUTO_ID "
                        + "INNER JOIN IMPOSTO_LOJA IL ON IL.PRODUTO_ID = P.PRODUTO_ID AND IL.SEQUENCIA = "
                        + "P.SEQUENCIA");
        sql.addCampo("AT.CODIGO_AUTOMACAO");
        sql.addCampo("AT.DIGITO_AUTOMACAO");
        sql.addCampo("AT.ASSINA as ASSINA_AT");
        sql.addCampo("PP.PRODUTO_ID");
        sql.addCampo("PP.DESCRICAO_COMPLETA");
        sql.addCampo("PP.DESCRICAO_REDUZIDA");
        sql.addCampo("E.DESCRICAO AS EMBALAGEM");
        sql.addCampo("PP.FABRICACAO_PROPRIA");
        sql.addCampo("IL.TIPO_ALIQUOTA");
        sql.addCampo("IL.ALIQUOTA");
        sql.addCampo("IL.ASSINA as ASSINA_IL");
        sql.addCampo("P.PRECO_VENDA");
        sql.addCampo("P.PRECO_PROMOCAO");
        sql.addCampo("P.PRECO_CLUBE");
        sql.addCampo("P.TIPO_CALCULO");
        sql.addCampo("P.ASSINA as ASSINA_P");
        sql.addCampo("PP.ASSINA as ASSINA_PP");
        sql.addCampo("P.TIPO_CALCULO");
        sql.addCampo("P.LOJA", conBsp.toString(loja), true);
        sql.addCampo("IL.LOJA", conBsp.toString(loja), true);

        sql.addSort("AT.CODIGO_AUTOMACAO", true);

        // Imprimir itens
        IRecordSet rst = conBsp.getRecordSet(sql.getSelect());
        while (rst.next()) {

            // Validar assinaturas
            boolean validSig = true;

            if (validSig) {
                validSig = Produto.validSignature(rst.getString("ASSINA_PP"),
                        rst.getString("DESCRICAO_COMPLETA"),
                        rst.getString("DESCRICAO_REDUZIDA"),
                        rst.getLong("PRODUTO_ID"));
            }

            if (validSig) {
                validSig = Automacao.validSignature(rst.getString("ASSINA_AT"),
                        rst.getByte("DIGITO_AUTOMACAO"),
                        rst.getLong("CODIGO_AUTOMACAO"));
            }

            if (validSig) {
                validSig = EmbalagemLoja.validSignatureImposto(rst.getString("ASSINA_IL"),
                        rst.getDouble("ALIQUOTA"), rst.getString("TIPO_ALIQUOTA"));
            }

            if (validSig) {
                validSig = EmbalagemLoja.validSignatureEmbalagem(rst.getString("ASSINA_P"),
                        rst.getDouble("PRECO_CLUBE"), rst.getDouble("PRECO_PROMOCAO"),
                        rst.getDouble("PRECO_VENDA"));
            }

            // Imprimir produto
            super.print("P2");
            super.print(cnpj);
            // The barcode is the automation code followed by its check digit, zero-padded to 13
            // digits. For example, code 789123456789 with digit 0 gives 7891234567890.
            super.print(Funcoes.format((rst.getLong("CODIGO_AUTOMACAO") * 10)
                    + rst.getShort("DIGITO_AUTOMACAO"), "0000000000000"), 14);
            super.print(rst.getString("DESCRICAO_COMPLETA"), 50);
            if (validSig) {
                super.print(rst.getString("EMBALAGEM"), 6);
            } else {
                super.print(rst.getString("EMBALAGEM"), 6, "?");
            }
            if (tipoCalc.equals("")) {
                super.print(rst.getString("TIPO_CALCULO"), 1);
            } else {
                super.print(tipoCalc, 1);
            }
            // Prints P when FABRICACAO_PROPRIA is true and T otherwise.
            if (rst.getBoolean("FABRICACAO_PROPRIA")) {
                super.print("P");
            } else {
                super.print("T");
            }
            // Only the first character of TIPO_ALIQUOTA is printed.
            super.print(Funcoes.mid(rst.getString("TIPO_ALIQUOTA"), 0, 1));
            // The rate is multiplied by 100 and printed as 4 digits, so 18.0 prints as 1800.
            super.print(Funcoes.format(rst.getFloat("ALIQUOTA") * 100,
                    "0000"));
            // The price is printed in hundredths as 12 digits, so 12.50 prints as 000000001250.
            super.print(Funcoes.format(rst.getFloat("PRECO_VENDA") * 100,
                    "000000000000"));

            super.print("\r\n");
            // cont counts the P2 lines and is printed in the P9 trailer as 6 digits.
            cont++;
        }
        rst.close();

        // Imprimir rodapé
        super.print("P9");
        super.print(cnpj);
        super.print(inscEst, 14);
        super.print(Funcoes.format(cont, "000000"));
        super.print("\r\n");
    }

    /**
     * @return Retorna o(a) loja.
     */
    public int getLoja() {
        return loja;
    }

    /**
     * @param loja O(A) loja a ser definido(a).
     */
    public void setLoja(int loja) {
        this.loja = loja;
    }

    /**
     * @return Retorna o(a) tipoCalc.
     */
    public String getTipoCalc() {
        return tipoCalc;
    }

    /**
     * @param tipoCalc O(A) tipoCalc a ser definido(a).
     */
    public void setTipoCalc(String tipoCalc) {
        this.tipoCalc = tipoCalc;
    }

    @Override
    public void run() {
        try {
            print();
            super.getOut().close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the console connection keyed by EstoqueCalculo's canonical name plus "BSP".
     */
    protected static Conexao getConBsp() {
        return ConexaoConsole.getConexao(EstoqueCalculo.class.getCanonicalName()
                + "BSP");
    }

    public static void main(String[] args) throws IOException {
        Produtos obj = new Produtos(getConBsp(), new KeyCountTables(1, 1, UtilDate.strToDate("28/07/2010", "dd/MM/yyyy")));
        obj.setLoja(1);
        obj.print();
    }

} // class
