/*
 * Builds a per-product stock snapshot for one store at a cut date and checks the signatures stored
 * on product and stock rows. getProdutosView takes stock straight from ESTOQUE rows. getProdutos
 * walks the store's product list and, for each product, can first rewrite the previous day's stock
 * by subtracting that day's sales, then reads the stock row. The protected atualiza methods change
 * an existing product map using sales and manual notes over a date range. For self-made products,
 * getProdsIndTec expands them into their components. Both loaders set the shared dataCorte field,
 * which the stock rewrite and the fiscal-activity check read, so one of the loaders must run
 * first.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.paf.fiscal.arquivos.assina.FactoryAssign;
import br.com.brivavel.visualstore.cadastro.estoque.Estoque;
import br.com.brivavel.visualstore.cadastro.produto.Produto;
import br.com.brivavel.visualstore.cadastro.produto.indicetecnico.ProdutoIndTec;
import br.com.brivavel.visualstore.cadastro.produto.indicetecnico.ProdutoIndTecData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstoqueCalculo {

    /**
     * One product's stock snapshot. Instances are ordered by codigo alone, so compareTo throws if
     * either codigo is null.
     */
    public class ProdutoEstoque implements Comparable<ProdutoEstoque> {

        public Integer codigo = 0;
        public String ean = "";
        public String desc = "";
        public String unidade_medida = "";
        public double estoque = 0;
        public double estoqueFixo = 100;
        public Date data;
        /**
         * validaAssinatura starts as the product or stock signature result and only ever narrows
         * to false afterwards. Every loader sets existeEstoque to true.
         */
        public boolean producao_propria, validaAssinatura, existeEstoque;
        public long cest;
        public long ncm;

        @Override
        public String toString() {
            return "Produto: " + codigo;
        }

        @Override
        public int compareTo(ProdutoEstoque o) {
            return codigo.compareTo(o.codigo);
        }

    }

    /**
     * con is queried only by the sales and manual-note methods; conBsp serves every other read and
     * the stock rewrite. The constructor points both at the given connections through setConexao.
     */
    public Conexao con = new Conexao();

    public Conexao conBsp = new Conexao();
    /**
     * When true, getProdutos rewrites the previous day's ESTOQUE row, via atualizaEstoque(int,
     * ProdutoEstoque), before reading stock.
     */
    private boolean atualizaEstoque = true;
    /**
     * When false, every movement method leaves alone products whose validaAssinatura is false.
     */
    private boolean atualizaRegistroInvalido = true;
    /**
     * Null until getProdutosView or getProdutos stores the cut date after passing it through
     * getDate.
     */
    private Date dataCorte;

    public EstoqueCalculo(Conexao con, Conexao conBsp) {
        this.con.setConexao(con);
        this.conBsp.setConexao(conBsp);
    }

    public Conexao getCon() {
        return con;
    }

    public Conexao getConBsp() {
        return conBsp;
    }

    /**
     * Returns the map's values, one entry per product code. It also overwrites dataCorte, which
     * the later stock methods depend on.
     */
    public Collection<EstoqueCalculo.ProdutoEstoque> getProdutosView(int loja, Date dataCorte) {

        this.dataCorte = getDate(dataCorte);

        Map<Integer, ProdutoEstoque> produtos = new HashMap<Integer, ProdutoEstoque>();

        Date now = UtilDate.now();

        IRecordSet rst;
        ProdutoEstoque prod = null;

        // Reads every stock row from the day before the cut date onward, oldest first. When a
        // product has several rows, the map keeps the last one read, the most recent.
        rst = conBsp.getRecordSet(
                "select vem.produto as codigo, l.cgc, vem.data,"
                + " a.CODIGO_AUTOMACAO * 10 + a.DIGITO_AUTOMACAO as ean, p.CEST, p.CODIGONCM, p.DESCRICAO_COMPLETA,  e.DESCRICAO as unidade,"
                + " p.FABRICACAO_PROPRIA, vem.estoque as quantidade, vem.assina from ESTOQUE vem "
                + "    inner join LOJAS l on vem.loja = l.codigo "
                + "    inner join produtos p on p.PRODUTO_ID = vem.PRODUTO "
                + "    inner join AUTOMACAO a on a.PRODUTO_ID = p.PRODUTO_ID "
                + "    inner join EMBALAGEM e on e.PRODUTO_ID = p.PRODUTO_ID "
                + " where vem.loja = " + conBsp.toString(loja)
                + " and  vem.data >= " + conBsp.toString(UtilDate.addDiasData(this.dataCorte, -1))
                + " order by vem.data"
        );

        try {
            while (rst.next()) {
                prod = new ProdutoEstoque();
                prod.codigo = rst.getInt("CODIGO");
                // The query already computes the EAN as CODIGO_AUTOMACAO * 10 + DIGITO_AUTOMACAO.
                // For example, 12345 and 6 give 123456, formatted as "0000000123456".
                prod.ean = Funcoes.format(rst.getLong("ean"), "0000000000000");
                prod.desc = rst.getString("DESCRICAO_COMPLETA");
                prod.unidade_medida = rst.getString("unidade");
                prod.producao_propria = rst.getBoolean("FABRICACAO_PROPRIA");
                prod.cest = rst.getLong("CEST");
                prod.ncm = rst.getLong("CODIGONCM");

                // The snapshot date is the current time, not the row date. The row date is used
                // only to recompute the signature.
                prod.data = now;

                prod.estoque = rst.getDouble("quantidade");
                // Recomputes the stock signature from product, quantity, store and the row's own
                // date, and compares it with the stored assina text.
                prod.validaAssinatura = validaAssinatura(rst.getLong("codigo"), prod.estoque, loja, rst.getDate("data"), rst.getString("assina"));
                prod.existeEstoque = true;

                produtos.put(prod.codigo, prod);
            }
        } finally {
            // Closing in finally releases the record set even when a column read throws.
            Funcoes.closeRecordSet(rst);
        }

        return produtos.values();
    }

    /**
     * Because equals is called on the computed signature, a null stored signature yields false
     * instead of an exception.
     */
    public static boolean validaAssinatura(long produto, double quantidade, int loja, Date data, String assina) {
        return calcAssinaEstoque(produto, quantidade, loja, data).equals(assina);
    }

    private static String calcAssinaEstoque(long produto, double qtd, int loja, Date data) {
        return FactoryAssign.getInstance().getRule().sign(produto, qtd, loja, data);
    }

    /**
     * Lists the products filtered by P.LOJA, sorted by product ID. If several rows share a code,
     * for example through more than one automation row, only the last one read stays in the map.
     */
    public Collection<EstoqueCalculo.ProdutoEstoque> getProdutos(int loja, Date dataCorte) {

        this.dataCorte = getDate(dataCorte);

        Map<Integer, ProdutoEstoque> produtos = new HashMap<Integer, ProdutoEstoque>();

        SQLCreator sql = new SQLCreator("PRODUTOS PP LEFT JOIN EMBALAGEM_LOJA P ON PP.PRODUTO_ID = P.PRODUTO_ID"
                + " LEFT JOIN AUTOMACAO AT ON AT.PRODUTO_ID = PP.PRODUTO_ID AND AT.SEQ_EMBALAGEM = P.SEQUENCIA"
                + " LEFT JOIN EMBALAGEM E ON E.PRODUTO_ID = PP.PRODUTO_ID");

        sql.addCampo("AT.CODIGO_AUTOMACAO");
        sql.addCampo("AT.DIGITO_AUTOMACAO");
        sql.addCampo("PP.FABRICACAO_PROPRIA");
        sql.addCampo("PP.PRODUTO_ID");
        sql.addCampo("PP.DESCRICAO_COMPLETA");
        sql.addCampo("E.DESCRICAO");
        sql.addCampo("PP.ASSINA");
        sql.addCampo("PP.DESCRICAO_REDUZIDA");
        sql.addCampo("P.LOJA", conBsp.toString(loja), true);
        sql.addCampo("PP.CEST");
        sql.addCampo("PP.CODIGONCM");
        sql.addSort("PP.PRODUTO_ID", true);

        IRecordSet rst = this.conBsp.getRecordSet(sql.getSelect());

        Date now = UtilDate.now();

        ProdutoEstoque prod;

        while (rst.next()) {

            prod = new ProdutoEstoque();

            // With a blank PRODUTO_ID, the product is built from the EQ_ columns, and its EAN is
            // the code padded to 14 digits. Its signature starts false, so preencheRestanteEstoque
            // can never make it true.
            if (rst.getString("PRODUTO_ID").trim().isEmpty()) {

                prod.codigo = rst.getInt("EQ_PRODUTO_ID");
                prod.ean = Funcoes.format(prod.codigo.intValue(), "00000000000000");
                prod.desc = "";
                prod.validaAssinatura = false;
                this.preencheRestanteEstoque(prod, rst);
            } else {
                prod.codigo = rst.getInt("PRODUTO_ID");
                // For example, CODIGO_AUTOMACAO 789100 and digit 3 give 7891003, padded to
                // "0007891003".
                prod.ean = Funcoes.format(rst.getLong("CODIGO_AUTOMACAO") * 10 + rst.getShort("DIGITO_AUTOMACAO"), "0000000000000");
                prod.desc = rst.getString("DESCRICAO_COMPLETA");
                prod.unidade_medida = rst.getString("DESCRICAO");
                prod.producao_propria = rst.getBoolean("FABRICACAO_PROPRIA");
                prod.cest = rst.getLong("CEST");
                prod.ncm = rst.getLong("CODIGONCM");
                prod.data = now;
                // The product signature is checked against both descriptions and the ID.
                // preencheRestanteEstoqueFixo then combines it with the stock signature.
                prod.validaAssinatura = Produto.validSignature(rst.getString("ASSINA"), rst.getString("DESCRICAO_COMPLETA"), rst.getString("DESCRICAO_REDUZIDA"), rst.getInt("PRODUTO_ID"));

                preencheRestanteEstoqueFixo(loja, prod, rst);

            }
            produtos.put(prod.codigo, prod);

        }
        rst.close();

        return produtos.values();
    }

    /**
     * Applies one joined row to prod: the sale quantity in the I_ columns, then the manual note in
     * the N_ columns. For a self-made product, the note quantity is scaled by each technical-index
     * factor and every result is applied to prod itself. With N_QTD 2 and factors 0.5 and 3, an
     * entry adds 1 and then 6.
     */
    private void atualizaEstoque(ProdutoEstoque prod, IRecordSet rst) {
        if (this.atualizaRegistroInvalido || prod.validaAssinatura) {
            prod.data = rst.getDate("I_DATA");
            prod.estoque -= rst.getFloat("I_QTD");
        }

        // A blank N_CODIGOPRODUTO means the row carries no note, so only the sale part applies.
        if (!rst.getString("N_CODIGOPRODUTO").trim().isEmpty()) {

            if (rst.getBoolean("N_FABRICACAO_PROPRIA")) {
                for (ProdutoIndTecData obj : getProdsIndTec(rst.getInt("N_CODIGOPRODUTO"))) {

                    if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                        continue;
                    }

                    prod.data = rst.getDate("N_DATA");

                    // TIPONOTA 0 adds stock; types 1 and 2 both subtract it. Any other value
                    // changes only prod.data.
                    if (rst.getByte("N_TIPONOTA") == 0) //entrada
                    {
                        prod.estoque += rst.getFloat("N_QTD") * obj.getFator();
                    }
                    if (rst.getByte("N_TIPONOTA") == 1) //saida
                    {
                        prod.estoque -= rst.getFloat("N_QTD") * obj.getFator();
                    }
                    if (rst.getByte("N_TIPONOTA") == 2) //devolucao
                    {
                        prod.estoque -= rst.getFloat("N_QTD") * obj.getFator();
                    }
                }
            } else {
                if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                    // Returning here skips the note entirely, which is the same outcome the
                    // continue gives in the self-made branch.
                    return;
                }

                prod.data = rst.getDate("N_DATA");

                if (rst.getByte("N_TIPONOTA") == 0) //entrada
                {
                    prod.estoque += rst.getFloat("N_QTD");
                }
                if (rst.getByte("N_TIPONOTA") == 1) //saida
                {
                    prod.estoque -= rst.getFloat("N_QTD");
                }
                if (rst.getByte("N_TIPONOTA") == 2) //devolucao
                {
                    prod.estoque -= rst.getFloat("N_QTD");
                }
            }

        }
    }

    /**
     * Takes date and stock from the EQ_ columns. The stock signature can only lower
     * validaAssinatura, never raise it.
     */
    private void preencheRestanteEstoque(ProdutoEstoque prod, IRecordSet rst) {

        prod.existeEstoque = true;
        prod.data = rst.getDate("EQ_DATA");
        prod.estoque = rst.getFloat("EQ_ESTOQUE");

        boolean retAssinaEstoque = Estoque.validSignature(rst.getString("EQ_ASSINA"), prod.data, prod.estoque, rst.getInt("EQ_PRODUTO_ID"));
        if (prod.validaAssinatura) {
            prod.validaAssinatura = retAssinaEstoque;
        }
    }

    /**
     * True when VM_LOG, reached through the database link, holds at least one non-fiscal coupon or
     * one event of type 1 for the store on dataCorte. With union all, a single row from either
     * table is enough, and only that first row is read.
     */
    private boolean isImpressaoDocFiscalOkay(int loja) {

        boolean ret = false;

        IRecordSet r = this.conBsp.getRecordSet("SELECT 1 FROM VM_LOG" + this.conBsp.getLinkDataBase() + "CUPOM_NAOFISCAL "
                + " WHERE loja =" + loja + " AND data = " + this.conBsp.toString(this.dataCorte) + " union all "
                + " SELECT 1 FROM VM_LOG" + this.conBsp.getLinkDataBase() + "evento"
                + " WHERE tipoevento = 1 AND loja =" + loja + " AND data = " + this.conBsp.toString(this.dataCorte));

        ret = r.next();

        r.close();

        return ret;

    }

    /**
     * Runs only if the store shows fiscal activity on the cut date and an ESTOQUE row exists dated
     * the day before. It subtracts that day's non-cancelled sales for the product, re-dates the
     * row to dataCorte and saves it. For example, stock 50 and sales of 8 become 42 dated at the
     * cut date.
     */
    private void atualizaEstoque(int loja, ProdutoEstoque prod) {

        if (!isImpressaoDocFiscalOkay(loja)) {
            return;
        }

        Estoque e = new Estoque(conBsp);

        Date data = UtilDate.addDiasData(this.dataCorte, -1);

        SQLCreator sql = new SQLCreator("ESTOQUE");

        sql.addCampo("1");
        sql.addCampo("LOJA", conBsp.toString(loja), true);
        sql.addCampo("PRODUTO", conBsp.toString(prod.codigo.intValue()), true);
        sql.addCampo("data", conBsp.toString(data), true);

        IRecordSet rst = this.conBsp.getRecordSet(sql.getSelect());

        // The SELECT only proves the day-before row exists. The change itself goes through
        // Estoque, loaded by product and store.
        if (rst.next()) {

            IRecordSet rst1 = this.conBsp.getRecordSet("SELECT SUM(QUANTIDADE) as qtd FROM VM_LOG" + this.conBsp.getLinkDataBase() + "ITEM_VENDA"
                    + " WHERE CANCELADO = 0 AND loja =" + loja + " AND data = " + this.conBsp.toString(data)
                    + " AND COD_INTERNO = " + prod.codigo);

            // Stays 0 when the sum query returns no row, so the row is re-dated without changing
            // quantity.
            float quantidade = 0;

            if (rst1.next()) {
                quantidade = rst1.getFloat("qtd");
            }
            rst1.close();

            e.editar(prod.codigo, loja);
            e.data.setEstoque(e.data.getEstoque() - quantidade);
            e.data.setData(this.dataCorte);
            e.salvar();

        }

        rst.close();

    }

    /**
     * Sets the stock to 0 and the date to the cut date, then reads ESTOQUE rows for the product
     * dated from the day before the cut onward. Only the first row returned, in the order addSort
     * sets on data, is used.
     */
    private void preencheRestanteEstoqueFixo(int loja, ProdutoEstoque prod, IRecordSet rst) {

        // Must run before the ESTOQUE read below, because it may rewrite and re-date the row that
        // the query then picks up. Only when stock updating is on.
        if (this.atualizaEstoque)
            atualizaEstoque(loja, prod);

        prod.existeEstoque = true;
        // The snapshot date stays at the cut date even when a stock row is found.
        prod.data = this.dataCorte;
        prod.estoque = 0;

        SQLCreator sql = new SQLCreator("ESTOQUE");

        sql.addCampo("ESTOQUE");
        sql.addCampo("ASSINA");
        sql.addCampo("DATA");
        sql.addCampo("LOJA", this.conBsp.toString(loja), true);
        sql.addCampo("PRODUTO", this.conBsp.toString(prod.codigo.intValue()), true);
        sql.addCampo("data", this.conBsp.toString(UtilDate.addDiasData(this.dataCorte, -1)), true, ">=");

        sql.addSort("data", false);

        IRecordSet rst1 = this.conBsp.getRecordSet(sql.getSelect());

        // Stays false when no stock row matches, so a product without stock both keeps 0 and loses
        // its valid signature.
        boolean retAssinaEstoque = false;

        if (rst1.next()) {

            prod.estoque = rst1.getDouble("ESTOQUE");
            // Checked with the row's own date and the stock just read, not with prod.data.
            retAssinaEstoque = Estoque.validSignature(rst1.getString("ASSINA"), rst1.getDate("DATA"), prod.estoque, prod.codigo);
        }

        rst1.close();

        if (prod.validaAssinatura) {
            prod.validaAssinatura = retAssinaEstoque;
        }
    }

    /**
     * Subtracts non-cancelled sales of products that are not self-made, summed per product, from
     * dataEstoque inclusive to dataCorte exclusive. Both bounds pass through getDate. With 3 sales
     * of a 6-unit package and 2 of a single unit, 3*6 + 2*1 = 20 is subtracted. Every product code
     * returned must already be a key in produtos, because the lookup result is used unchecked.
     */
    protected void atualizaProd(Map<Integer, ProdutoEstoque> produtos, int loja, Date dataEstoque, Date dataCorte) {

        SQLCreator sql = new SQLCreator("ITEM_VENDA I LEFT JOIN PRODUTOS P ON I.COD_INTERNO = P.PRODUTO_ID LEFT JOIN EMBALAGEM E ON I.COD_INTERNO = E.PRODUTO_ID AND I.SEQUENCIAL = E.SEQUENCIA");

        sql.addCampo("I.LOJA", conBsp.toString(loja), true);
        sql.addCampo("I.DATA", conBsp.toString(getDate(dataEstoque)), true, ">=");
        sql.addCampo("I.DATA", conBsp.toString(getDate(dataCorte)), true, "<");
        sql.addCampo("I.CANCELADO", conBsp.toString(0), true);
        sql.addCampo("P.FABRICACAO_PROPRIA", conBsp.toString(0), true);

        sql.addCampo("I.COD_INTERNO");
        sql.addCampo("sum(I.QUANTIDADE * I.QTD_EMBALAGEM) as QTD");
        sql.addCampo("max(I.DATA) as DATA");

        sql.addGroupBy("COD_INTERNO");

        IRecordSet rst = this.con.getRecordSet(sql.getSelect());

        while (rst.next()) {

            EstoqueCalculo.ProdutoEstoque prod = produtos.get(rst.getInt("COD_INTERNO"));

            if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                continue;
            }

            // Carries the latest sale date in the range onto the snapshot.
            prod.data = rst.getDate("DATA");
            prod.estoque -= rst.getFloat("QTD");
        }

        rst.close();

    }

    /**
     * Applies manual notes with SITUACAO 1 in the same half-open range, grouped by product, note
     * type and self-made flag. A self-made product spreads each total over its components. For
     * example, an exit of 10 with a component at fator 0.2 removes 2 from that component.
     */
    protected void atualizaNotaManual(Map<Integer, ProdutoEstoque> produtos, int loja, Date dataEstoque, Date dataCorte) {

        SQLCreator sql = new SQLCreator("NOTA_MANUAL_PROD NP INNER JOIN NOTA_MANUAL N ON NP.CODIGO = N.CODIGO "
                + "LEFT JOIN PRODUTOS P ON NP.CODIGOPRODUTO = P.PRODUTO_ID");

        sql.addCampo("N.LOJA", conBsp.toString(loja), true);
        sql.addCampo("N.DATA", conBsp.toString(getDate(dataEstoque)), true, ">=");
        sql.addCampo("N.DATA", conBsp.toString(getDate(dataCorte)), true, "<");
        sql.addCampo("N.SITUACAO", conBsp.toString(1), true);

        sql.addCampo("min(N.SITUACAO) as SITUACAO");
        sql.addCampo("NP.CODIGOPRODUTO");
        sql.addCampo("N.TIPONOTA");
        sql.addCampo("P.FABRICACAO_PROPRIA");
        sql.addCampo("sum(NP.QUANTIDADE * NP.QTDECAIXA) as QTD");
        sql.addCampo("max(N.DATA) as DATA");
        sql.addGroupBy("NP.CODIGOPRODUTO, N.TIPONOTA, P.FABRICACAO_PROPRIA");

        IRecordSet rst = this.con.getRecordSet(sql.getSelect());

        while (rst.next()) {

            if (rst.getBoolean("FABRICACAO_PROPRIA")) {

                for (ProdutoIndTecData obj : getProdsIndTec(rst.getInt("CODIGOPRODUTO"))) {

                    // The component code is the map key, so each component must already be in
                    // produtos.
                    EstoqueCalculo.ProdutoEstoque prod = produtos.get((int) obj.getComposicao());

                    if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                        continue;
                    }

                    prod.data = rst.getDate("DATA");

                    if (rst.getByte("TIPONOTA") == 0) //entrada
                    {
                        prod.estoque += rst.getFloat("QTD") * obj.getFator();
                    }

                    if (rst.getByte("TIPONOTA") == 1) //saida
                    {
                        prod.estoque -= rst.getFloat("QTD") * obj.getFator();
                    }

                    if (rst.getByte("TIPONOTA") == 2) //devolucao
                    {
                        prod.estoque -= rst.getFloat("QTD") * obj.getFator();
                    }
                }
            } else {
                // A product that is not self-made is adjusted directly by its own code.
                EstoqueCalculo.ProdutoEstoque prod = produtos.get(rst.getInt("CODIGOPRODUTO"));

                if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                    continue;
                }

                prod.data = rst.getDate("DATA");

                if (rst.getByte("TIPONOTA") == 0) //entrada
                {
                    prod.estoque += rst.getFloat("QTD");
                }

                if (rst.getByte("TIPONOTA") == 1) //saida
                {
                    prod.estoque -= rst.getFloat("QTD");
                }

                if (rst.getByte("TIPONOTA") == 2) //devolucao
                {
                    prod.estoque -= rst.getFloat("QTD");
                }
            }
        }

        rst.close();

    }

    /**
     * Same sales query as atualizaProd, but for self-made products only. Each sold quantity is
     * subtracted from every component, scaled by its fator. For example, 4 sold and fator 1.5
     * remove 6 from that component.
     */
    protected void atualizaProdIndiceTecnico(Map<Integer, ProdutoEstoque> produtos, int loja, Date dataEstoque, Date dataCorte) {

        SQLCreator sql = new SQLCreator("ITEM_VENDA I LEFT JOIN PRODUTOS P ON I.COD_INTERNO = P.PRODUTO_ID LEFT JOIN EMBALAGEM E ON I.COD_INTERNO = E.PRODUTO_ID AND I.SEQUENCIAL = E.SEQUENCIA");

        sql.addCampo("I.LOJA", conBsp.toString(loja), true);
        sql.addCampo("I.DATA", conBsp.toString(getDate(dataEstoque)), true, ">=");
        sql.addCampo("I.DATA", conBsp.toString(getDate(dataCorte)), true, "<");
        sql.addCampo("I.CANCELADO", conBsp.toString(0), true);
        sql.addCampo("P.FABRICACAO_PROPRIA", conBsp.toString(1), true);

        sql.addCampo("I.COD_INTERNO");
        sql.addCampo("sum(I.QUANTIDADE * I.QTD_EMBALAGEM) as QTD");
        sql.addCampo("max(I.DATA) as DATA");

        sql.addGroupBy("COD_INTERNO");

        IRecordSet rst = this.con.getRecordSet(sql.getSelect());

        while (rst.next()) {

            for (ProdutoIndTecData obj : getProdsIndTec(rst.getInt("COD_INTERNO"))) {

                EstoqueCalculo.ProdutoEstoque prod = produtos.get((int) obj.getComposicao());

                if (!this.atualizaRegistroInvalido && !prod.validaAssinatura) {
                    continue;
                }

                prod.data = rst.getDate("DATA");

                // The deduction is kept as a float before being subtracted from the double stock,
                // so its precision is limited to float.
                float abatimento = 0;

                abatimento = rst.getFloat("QTD") * obj.getFator();

                prod.estoque -= abatimento;
            }
        }

        rst.close();

    }

    /**
     * Loads one ProdutoIndTec per PRODUTOS_INDICETECNICO row of the product, keyed by product and
     * COMPOSICAO, and returns their data objects. With no rows it returns an empty list, so the
     * callers' loops do nothing.
     */
    protected List<ProdutoIndTecData> getProdsIndTec(int prod) {
        List<ProdutoIndTecData> prods = new ArrayList<ProdutoIndTecData>();

        SQLCreator sql = new SQLCreator("PRODUTOS_INDICETECNICO");
        sql.addCampo("*");
        sql.addCampo("PRODUTO_ID", conBsp.toString(prod), true);

        IRecordSet rst = conBsp.getRecordSet(sql.getSelect());

        while (rst.next()) {

            ProdutoIndTec obj = new ProdutoIndTec(this.conBsp, 999999);
            obj.editar(prod, rst.getInt("COMPOSICAO"));

            prods.add(obj.data);

        }

        rst.close();

        return prods;
    }

    // Combines the given date with the time of 01/01/1900
    private Date getDate(Date date) {

        Date d = UtilDate.strToDate("01/01/1900", "dd/MM/yyyy");

        return UtilDate.getMontaDateHora(date, d);
    }

    public boolean isAtualizaEstoque() {
        return atualizaEstoque;
    }

    public void setAtualizaEstoque(boolean atualizaEstoque) {
        this.atualizaEstoque = atualizaEstoque;
    }

    public boolean isAtualizaRegistroInvalido() {
        return atualizaRegistroInvalido;
    }

    public void setAtualizaRegistroInvalido(boolean atualizaRegistroInvalido) {
        this.atualizaRegistroInvalido = atualizaRegistroInvalido;
    }

    /**
     * Returns null until one of the two loaders has run.
     */
    public Date getDataCorte() {
        return dataCorte;
    }

}
