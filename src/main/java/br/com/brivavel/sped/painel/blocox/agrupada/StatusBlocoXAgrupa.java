/*
 * Counts EXPORTACAO_FISCAL rows per store or per day for the filter held in data, and separately
 * builds an HTML warning that lists PDVs with no total_dia row in a month. find() first seeds
 * itens with zero-count keys, then runs a grouped count on conInt. The rows from that count
 * overwrite those keys, so groups with no rows still show 0 and the seeded order is kept. Store
 * lists come from conBsp and the pending-PDV query runs on conLog; failures in that query are
 * recorded in erros.
 */
package br.com.brivavel.sped.painel.blocox.agrupada;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.negocio.enm.EnumSituacaoBlocoX;
import br.com.brivavel.visualstore.utils.AutomacaoAuxiliar;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class StatusBlocoXAgrupa {

    /**
     * Only consultaPdvPendenteReducaoMes writes here; find() catches nothing, so its failures
     * propagate to the caller.
     */
    public Erros erros;

    /**
     * Read at call time by every query, so callers fill it before calling find() or
     * consultaPdvPendenteReducaoMes().
     */
    public StatusBlocoXAgrupaData data;
    /**
     * Keyed by a dd/MM/yyyy date or a six-digit store code. Insertion order is the display order,
     * and a later put on an existing key replaces the value without moving it.
     */
    private LinkedHashMap<String, StatusBlocoXAgrupaItem> itens;

    private Conexao conInt;
    private Conexao conBsp;
    private Conexao conLog;

    public StatusBlocoXAgrupa(Conexao conBsp, Conexao conLog, Conexao conInt) {
        this.conBsp = conBsp;
        this.conLog = conLog;
        this.conInt = conInt;

        data = new StatusBlocoXAgrupaData();
        itens = new LinkedHashMap<String, StatusBlocoXAgrupaItem>();

        erros = new Erros();
    }

    public void find() {

        // Clearing first keeps keys from an earlier call with other filters out of this result.
        itens.clear();
        // Seeding must come before the count query so that query rows replace the zero
        // placeholders rather than the other way round.
        fillAgrupamento();

        IRecordSet rst = conInt.getRecordSet(makeQuery());
        while(rst.next()) {
            populaItem(rst);
        }

        Funcoes.closeRecordSet(rst);
    }

    private void fillAgrupamento() {
        // The divergent-only listing skips seeding, so only groups returned by the count query
        // appear.
        if (data.getLista() == StatusBlocoXAgrupaData.LISTA_DIVERGENTES) {
            return;
        }
        //Se tiver mostrando por loja, fill com as lojas pre definidas de santa
        //catarina
        if (data.getAgrupamento() == StatusBlocoXAgrupaData.AGRUPAMENTO_LOJA) {
            carregaGrupoLojas();
            return;
        }

        // Walks back one day at a time from dataFim, so dates go in newest first, matching the
        // query's descending order. The key format must equal populaItem's so that counts land on
        // these entries.
        Date dataAux = data.getDataFim();
        String dataf = "";

        while (UtilDate.comparaDatas(dataAux, data.getDataIni()) == -1) {
            dataf = UtilDate.format(dataAux, "dd/MM/yyyy");
            itens.put(dataf, new StatusBlocoXAgrupaItem(dataf, 0));
            dataAux = UtilDate.addDiasData(dataAux, -1);
        }
        // The date where the loop stops is added after the loop, so the last day of the walk is
        // also listed.
        dataf = UtilDate.format(dataAux, "dd/MM/yyyy");
        itens.put(dataf, new StatusBlocoXAgrupaItem(dataf, 0));
    }

    private void carregaGrupoLojas() {
        // The range 1 to 999999 asks for every store code the lookup allows.
        String lojasPermitidas = AutomacaoAuxiliar.getLojasPermitidas(conBsp, 1, 999999);

        // An empty permission list becomes -1 so the IN clause stays valid SQL instead of reading
        // IN ().
        IRecordSet rst = conBsp.getRecordSet(new StringBuilder("SELECT CODIGO FROM LOJA WHERE UF = 'SC' AND CODIGO IN (")
                .append(lojasPermitidas.trim().isEmpty() ? " -1" : lojasPermitidas)
                .append(")")
                .toString());
        try {
            while (rst.next()) {
                // Zero-padded to six digits, the same format populaItem uses for store keys; store
                // 12 becomes 000012.
                String lojaf = Funcoes.format(rst.getInt("codigo"), "000000");
                itens.put(lojaf, new StatusBlocoXAgrupaItem(lojaf, 0));
            }
        } finally {
            Funcoes.closeRecordSet(rst);
        }
    }

    private String makeQuery() {

        // name serves as the selected column, the GROUP BY expression and the ORDER BY expression.
        // Dates sort newest first and stores sort ascending.
        String name = " ef.data ";
        String order = " desc "; // por data de forma descendente

        if (data.getAgrupamento() == StatusBlocoXAgrupaData.AGRUPAMENTO_LOJA) {
            name = "ef.loja";
            order = " asc ";
        }

        // Each selected situation code is appended with a trailing comma, and the list is closed
        // with -1, so the SQL stays valid whatever is chosen. With only erro set, it reads IN (
        // <erro code>,  -1); with no flag set, only -1 is left.
        String inSituacao = " ";

        if (data.isAguardando()) { // aguardadas
            inSituacao += EnumSituacaoBlocoX.SITUACAO_AGUARDANDO.getCodigo() + ", ";
        }

        if (data.isErro()) { // com erros
            inSituacao += EnumSituacaoBlocoX.SITUACAO_ERRO.getCodigo() + ", ";
        }

        if (data.isProcessa()) {
            inSituacao += EnumSituacaoBlocoX.SITUACAO_APROCESSAR.getCodigo() + ", ";
        }

        if (data.isProcessando()) {
            inSituacao += EnumSituacaoBlocoX.SITUACAO_PROCESSANDO.getCodigo() + ", ";
        }

        // Limited to the lojaIni..lojaFim range and state SC; an empty result becomes -1 below.
        String lojas = AutomacaoAuxiliar.getLojasPermitidasPorEstado(conBsp, data.getLojaIni(), data.getLojaFim(), "SC");

        // Filter values are turned into SQL text by conInt.toString. The NUM_PDV range is added
        // only for PROCESSO_REDUCAOZ.
        return new StringBuilder(" SELECT ")
                .append(name)
                .append(" as name, count(1) as quantidade FROM EXPORTACAO_FISCAL EF ")
                .append(" where EF.TIPO_CADASTRO = ").append(conInt.toString(data.getEnmProcesso().getTipoCadastro()))
                .append(" and ")
                .append("\tef.data >= ").append(conInt.toString(data.getDataIni()))
                .append(" and ef.data <= ").append(conInt.toString(data.getDataFim()))
                .append(" and ")
                .append("\tef.loja >= ").append(conInt.toString(data.getLojaIni()))
                .append(" and ef.loja <= ").append(conInt.toString(data.getLojaFim())).append("  ")
                .append(data.getEnmProcesso() == EnumProcessoBlocoX.PROCESSO_REDUCAOZ ? new StringBuilder(" and ef.NUM_PDV >= ")
                        .append(conInt.toString(data.getPdvIni()))
                        .append(" and ef.NUM_PDV <= ")
                        .append(conInt.toString(data.getPdvFim()))
                        .toString()
                        : " ")
                .append("  and ef.situacao in ( ")
                .append(inSituacao)
                .append(" -1) ")
                .append(" and ef.loja in ( ").append(lojas.trim().isEmpty() ? " -1" : lojas).append(" ) ")
                .append(" GROUP BY ")
                .append(name)
                .append(" ORDER BY ").append(name)
                .append(" ")
                .append(order)
                .toString();
    }

    /**
     * Rebuilds the key in the format fillAgrupamento used, so a counted group overwrites its zero
     * placeholder. A group that was not seeded is appended after the seeded ones.
     */
    private void populaItem(IRecordSet rst) {

        String name = "";

        if (data.getAgrupamento() == StatusBlocoXAgrupaData.AGRUPAMENTO_DATA) {
            name = UtilDate.format(rst.getDate("name"), "dd/MM/yyyy");
        } else {
            name = Funcoes.format(rst.getInt("name"), "000000");
        }

        itens.put(name, new StatusBlocoXAgrupaItem(name, rst.getInt("quantidade")));
    }

    /**
     * Returns the live map, not a copy; the next find() clears and refills it.
     */
    public LinkedHashMap<String, StatusBlocoXAgrupaItem> getItens() {
        return itens;
    }

    /**
     * Rows arrive ordered by mesano, loja, codigo, so a break on (loja, mesano) gathers each
     * group's PDV codes into one line. For example, rows (loja 1, codigo 1), (loja 1, codigo 2)
     * and (loja 2, codigo 5) in one month give "Loja 000001 Pdv 001, 002." and then "Loja 000002
     * Pdv 005.". The red heading is prefixed only when at least one row came back.
     */
    public String consultaPdvPendenteReducaoMes() {

        IRecordSet rst = conLog.getRecordSet(getQueryPendenteMes());
        String result = "";

        try {
            // sem pendências: retorna vazio, sem o cabeçalho
            if (!rst.next()) {
                return result;
            }

            int loja = rst.getInt("loja");
            String mesano = rst.getString("mesano");
            String pdvs = "";

            do {
                // The key changed, so the finished group is flushed before the new one starts.
                if ((rst.getInt("loja") != loja) || (!rst.getString("mesano").equals(mesano))) {
                    result += (geraLinhaPendenteMes(mesano, loja, pdvs));
                    mesano = rst.getString("mesano");
                    loja = rst.getInt("loja");
                    pdvs = "";
                }
                // Added after any flush, so every group holds at least one code, which is what
                // lets geraLinhaPendenteMes cut the trailing ", ".
                pdvs += Funcoes.format(rst.getInt("codigo"), "000") + ", ";

            } while (rst.next());

            // The last group has no following row to trigger the break, so it is flushed here.
            result += (geraLinhaPendenteMes(mesano, loja, pdvs));
        } catch (Exception e) {
            // After a failure, the lines built so far are still returned with the heading.
            erros.gerarErro("Erro ao consultar pdv pendênte transmissão de redução Z");
        } finally {
            rst.close();
        }
        result = "<p style=\"color:red\"><Strong>Ecf(s) com Redução Z Pendente no mês </strong></p>" + result;
        return result;
    }

    /**
     * Finds, per month and store, the components of tipo 'P' in the PDV range that have no
     * total_dia row with the same num_pdv. The inner query marks each total_dia/component pairing
     * with compara 1 when the numbers match, and the outer query keeps only the codes whose sum is
     * 0. Because total_dia drives the left join, a store appears only if it has at least one
     * total_dia row in that month.
     */
    private String getQueryPendenteMes() {

        // Month key is YYYY/MM. On SQL Server, style 111 yields yyyy/mm/dd and varchar(7) keeps
        // the same YYYY/MM form, and the derived table needs TOP to keep its ORDER BY.
        String formatData = "to_char(td.data, 'YYYY/MM')";
        String top = "";

        if (conLog.getTipoConexao() == EnmBancoDadosTipo.MSSQLSERVER.getTipo()) {
            formatData = " convert(varchar(7), td.data, 111) ";
            top = " top 100 percent ";
        }
        // primeiro dia do mês
        Calendar calendar = Calendar.getInstance();
        // dataIni is widened to the first day of its month, keeping its time of day.
        // Calendar.setTime throws on null, so both dates must be set.
        calendar.setTime(data.getDataIni());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date dataInicial = calendar.getTime();

        // último dia do mês
        calendar.setTime(data.getDataFim());
        // dataFim is widened to the last day of its month; a February date in a leap year becomes
        // day 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date dataFinal = calendar.getTime();

        // Unlike the count query, this list covers every allowed SC store, and the
        // lojaIni..lojaFim range is applied separately in the WHERE clause.
        String lojasPermitidas = AutomacaoAuxiliar.getLojasPermitidasPorEstado(conBsp, 1, 999999, "SC").trim();

        return new StringBuilder(" select mesano, loja, codigo from (")
                .append(" select ").append(top).append(formatData).append(" as mesano, td.loja, c.codigo, td.num_pdv, ")
                .append("\tcase when c.codigo = num_pdv then 1 else 0 end compara ")
                .append(" from total_dia td ")
                .append("\tleft join componentes c on c.tipo = 'P' and c.loja = td.loja and c.codigo >= ").append(conLog.toString(data.getPdvIni()))
                .append(" \tand c.codigo <= ").append(conLog.toString(data.getPdvFim()))
                .append(" where td.loja >= ").append(conLog.toString(data.getLojaIni()))
                .append(" and td.loja <= ").append(conLog.toString(data.getLojaFim())).append("  ")
                .append(" and td.NUM_PDV >= ").append(conLog.toString(data.getPdvIni()))
                .append(" and td.NUM_PDV <= ").append(conLog.toString(data.getPdvFim()))
                .append(" and td.data >= ").append(conLog.toString(dataInicial))
                .append(" and td.data <= ").append(conLog.toString(dataFinal))
                .append(" and td.loja in ( ").append(lojasPermitidas.isEmpty() ? " -1" : lojasPermitidas).append(" ) ")
                .append(" group by ").append(formatData).append(", td.loja, c.codigo, td.num_pdv ")
                .append(" order by ").append(formatData).append(", td.loja, c.codigo, td.num_pdv ")
                .append(" ) x ")
                .append(" group by mesano, loja, codigo ")
                .append("\thaving sum(compara) = 0 ")
                .append(" order by mesano, loja, codigo ")
                .toString();
    }

    /**
     * pdvs ends with ", " and is never empty here, so dropping the last two characters leaves, for
     * example, "001, 002".
     */
    private String geraLinhaPendenteMes(String mesano, int loja, String pdvs) {
        return new StringBuilder("Efetue a Redução Z de ")
                .append(mesano)
                .append(" Loja ").append(Funcoes.format(loja, "000000"))
                .append(" Pdv ").append(pdvs.substring(0, pdvs.length() - 2))
                .append(".<br/>")
                .toString();
    }
}
