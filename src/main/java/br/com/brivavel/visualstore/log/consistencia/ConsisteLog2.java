package br.com.brivavel.visualstore.log.consistencia;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Consistência do log de vendas de uma loja num dia, por PDV: o log está completo quando tem a
 * abertura e a redução Z do dia; a venda líquida dos itens é somada do log.
 */
public class ConsisteLog2 {
	/**
	 * Return values of getRedZ.
	 */
	public static final int REDUCAOZ_SEM = 0;
	public static final int REDUCAOZ_NORMAL = 1;
	public static final int REDUCAOZ_RECUPERADA = 2;

	public List<ConsisteLogValores> valores = new ArrayList<ConsisteLogValores>();

	private Conexao conLog;
	private int nl;
	private Date dt;
	private int pdv;

	/**
	 * conBsp and tarefa are not kept. Every query runs on conLog.
	 */
	public ConsisteLog2(Conexao conLog, Conexao conBsp, Object tarefa) {
		this.conLog = conLog;
	}

	public void setNl(int loja) {
		this.nl = loja;
	}

	public void setDt(Date data) {
		this.dt = data;
	}

	public void setPdv(int pdv) {
		this.pdv = pdv;
	}

	/**
	 * Consiste o PDV informado, ou todos os PDVs com movimento no dia quando nenhum foi informado.
	 * O parâmetro é mantido pela assinatura dos chamadores.
	 */
	public void consistir(boolean exibir) {
		// Cleared first so that repeated calls do not accumulate results. nl and dt must be set
		// before calling.
		valores.clear();
		for (int numPdv : getPdvs()) {
			ConsisteLogValores v = new ConsisteLogValores();
			v.pdv = numPdv;
			v.vendaItem = getVendaItem(numPdv);
			v.estado = getEstado(numPdv);
			valores.add(v);
		}
	}

	/**
	 * 0 sem redução Z no dia; 2 redução Z recuperada (gravada sem o evento de redução Z no log); 1
	 * redução Z normal.
	 */
	public int getRedZ(int numPdv) {
		// A TOTAL_DIA row alone decides whether there is a Z reduction. EVENTO only tells normal
		// from recovered.
		if (conta("SELECT COUNT(*) AS QTD FROM TOTAL_DIA WHERE " + filtro("", "NUM_PDV"), numPdv) == 0) {
			return REDUCAOZ_SEM;
		}
		if (conta("SELECT COUNT(*) AS QTD FROM EVENTO WHERE TIPOEVENTO = 2 AND " + filtro("", "PDV"), numPdv) == 0) {
			return REDUCAOZ_RECUPERADA;
		}
		return REDUCAOZ_NORMAL;
	}

	private String getEstado(int numPdv) {
		if (conta("SELECT COUNT(*) AS QTD FROM ABERTURA WHERE " + filtro("", "NUM_PDV"), numPdv) == 0) {
			return "Sem abertura";
		}
		// Abertura is checked first, so a PDV missing both reads "Sem abertura".
		if (getRedZ(numPdv) == REDUCAOZ_SEM) {
			return "Sem redução Z";
		}
		return "Consistido";
	}

	/**
	 * Itens vendidos e não cancelados, fora os eventos que não são venda: preço total menos o
	 * desconto rateado, mais o acréscimo rateado, menos os descontos de item não cancelados.
	 */
	private double getVendaItem(int numPdv) {
		// Absent apportionments and item discounts count as 0. Cancelled items and cancelled
		// discounts are excluded. The three parameters fill filtro's store, date and PDV
		// placeholders in that order.
		IRecordSet rst = conLog.getRecordSet("SELECT SUM(IV.PRECO_TOTAL - COALESCE(IV.DESC_RAT, 0) + COALESCE(IV.ACRE_RAT, 0)"
				+ " - COALESCE((SELECT SUM(D.DESCONTO) FROM ITEM_DESCONTO D WHERE D.LOJA = IV.LOJA AND D.DATA = IV.DATA"
				+ " AND D.NUM_PDV = IV.NUM_PDV AND D.EVENTO_CUPOM = IV.EVENTO_CUPOM AND D.EVENTO_NSU = IV.EVENTO_NSU"
				+ " AND D.SEQUENCIAL = IV.SEQUENCIAL AND D.CANCELADO = 0), 0)) AS VENDA_ITEM"
				+ " FROM ITEM_VENDA IV INNER JOIN EVENTO E ON IV.LOJA = E.LOJA AND IV.DATA = E.DATA AND IV.NUM_PDV = E.PDV"
				+ " AND IV.EVENTO_CUPOM = E.EVENTO_CUPOM AND IV.EVENTO_NSU = E.EVENTO_NSU"
				+ " AND E.TIPOEVENTO NOT IN (101,102,103,104,105,106,107, 43)"
				+ " WHERE IV.CANCELADO = 0 AND IV.COD_INTERNO <> 999999999 AND "
				+ filtro("IV.", "NUM_PDV"), nl, dt, numPdv);
		try {
			// Rounded to two decimals. A query returning no row gives 0.
			return rst.next() ? Funcoes.doubleRound(rst.getDouble("VENDA_ITEM"), 2) : 0;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	private List<Integer> getPdvs() {
		List<Integer> pdvs = new ArrayList<Integer>();
		// Any pdv above 0 is used as given, even without movement that day. A pdv of 0 or less
		// means every PDV found.
		if (pdv > 0) {
			pdvs.add(pdv);
			return pdvs;
		}
		// UNION drops duplicates, so a PDV present in both tables appears once. ORDER BY 1 sorts
		// the PDVs by number.
		IRecordSet rst = conLog.getRecordSet("SELECT NUM_PDV FROM TOTAL_DIA WHERE LOJA = ? AND DATA = ?"
				+ " UNION SELECT NUM_PDV FROM ABERTURA WHERE LOJA = ? AND DATA = ? ORDER BY 1", nl, dt, nl, dt);
		try {
			while (rst.next()) {
				pdvs.add(rst.getInt("NUM_PDV"));
			}
		} finally {
			Funcoes.closeRecordSet(rst);
		}
		return pdvs;
	}

	private String filtro(String tabela, String colunaPdv) {
		// For example, filtro("IV.", "NUM_PDV") gives "IV.LOJA = ? AND IV.DATA = ? AND IV.NUM_PDV
		// = ?". Callers bind store, date and PDV in that order.
		return tabela + "LOJA = ? AND " + tabela + "DATA = ? AND " + tabela + colunaPdv + " = ?";
	}

	private int conta(String sql, int numPdv) {
		IRecordSet rst = conLog.getRecordSet(sql, nl, dt, numPdv);
		try {
			// A query returning no row counts as 0.
			return rst.next() ? rst.getInt("QTD") : 0;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}
}
