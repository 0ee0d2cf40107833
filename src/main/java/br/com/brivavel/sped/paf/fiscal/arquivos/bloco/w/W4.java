/*
 * Writes one W4 line per mobile sale found for the store and end date, and counts those lines for
 * W5. findAllRME reads VENDA on a separate LOG_MOB connection into a map keyed by store, date and
 * external number. findAllTotalCupom then fills matching entries from the cupom tables on the log
 * connection, and makeBlock writes each entry and sets totalRegistros. W5 reads that count, so its
 * makeBlock must run after this one.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class W4 extends Block {
	private int loja;
	private Date dataFim;
	/**
	 * Number of lines written by the last makeBlock; zero until it runs.
	 */
	private int totalRegistros;

	public W4(Saida saida, boolean isReducaoZ, Conexao conLog, int loja,boolean validarAssinatura, short pdv, Date data, Date dataFim) {
		super(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		this.loja = loja;
		this.dataFim = dataFim;
	}

	@Override
	public StringBuffer makeBlock() {
		totalRegistros = 0;
		Map<String, MRE> mres = findAllTotalCupom(findAllRME());
		// HashMap order is unspecified, so the lines come out in no set order.
		for(MRE m: mres.values()){
			stringBufferAux.append(getEnumBlock().getDescricao());
			stringBufferAux.append(format("MOBILE", 20));

			stringBufferAux.append(m.getStatus());			
			stringBufferAux.append(Funcoes.format(m.getMRE(), "000000000"));
			stringBufferAux.append(format(" ", 13));			
			stringBufferAux.append(Funcoes.format(m.getConsumo(), "0000000000"));			
			stringBufferAux.append(Funcoes.format(m.getNroCCF(), "000000000"));				
			// The amount is scaled to hundredths, so 15.5 becomes 1550 before the 14-digit zero
			// pattern is applied.
			stringBufferAux.append(Funcoes.format(m.getVendaLiquida()*100, "00000000000000"));
			stringBufferAux.append(format(m.getNumeroFabricacao(),20));

			stringBufferAux.append("\r\n");	
			totalRegistros++;
		}

		return stringBufferAux;
	}

	private Map<String, MRE> findAllTotalCupom(Map<String, MRE> mres){
		totalRegistros  = 0;	
		// Net sale is gross minus both discount columns, and status is A unless the cupom is
		// cancelled. Only cupons with a nonzero pre-sale number for this store and dataFim are
		// read, and each item row of one cupom gives the same key and overwrites the same fields.
		IRecordSet rst = data.getConLog().getRecordSet("select TC.LOJA, TC.DATA, TC.VENDA_BRUTA - TC.DESCONTOS - TC.DESCONTOITEM AS VENDA_LIQUIDA, IV.NUMEROPREVENDA AS CONSUMO, "
				+ "CASE WHEN TC.CANCELADO = 0 THEN 'A' ELSE 'D' END AS STATUS, A.NUMERODEFABRICACAO, TC.NROCCF from TOTAL_CUPOM TC "
				+ "INNER JOIN ITEM_VENDA IV "
				+ " ON TC.LOJA = IV.LOJA AND TC.DATA = IV.DATA "
				+ " AND TC.NUM_PDV = IV.NUM_PDV AND TC.EVENTO_CUPOM = IV.EVENTO_CUPOM AND TC.EVENTO_NSU = IV.EVENTO_NSU "
				+ "\r\n INNER JOIN ABERTURA A ON TC.LOJA = A.LOJA AND TC.DATA = A.DATA"
				+ "\r\n WHERE IV.NUMEROPREVENDA <> 0 AND TC.LOJA = "+ loja +" AND TC.DATA = '"+ UtilDate.format(dataFim, "yyyy-MM-dd") +"'");
		while(rst.next()){
			MRE ob = mres.get(getKey(rst.getInt("LOJA"), rst.getDate("DATA"), rst.getLong("CONSUMO")));
			// Cupons without a VENDA record are skipped; VENDA records without a cupom keep their
			// defaults.
			if(ob == null) continue;
			ob.setStatus(rst.getString("STATUS"));
			ob.setConsumo(rst.getLong("CONSUMO"));
			ob.setNroCCF(rst.getLong("NROCCF"));
			ob.setVendaLiquida(rst.getDouble("VENDA_LIQUIDA"));
			ob.setNumeroFabricacao(rst.getString("NUMERODEFABRICACAO"));
			
			
		}
		rst.close();

		return mres;
	}

	private Map<String, MRE> findAllRME(){
		Map<String, MRE> mres = new HashMap<String, MRE>();

		Conexao con = Application.getInstance().getNovaConexao("LOG_MOB");
		IRecordSet rst = con.getRecordSet("SELECT * FROM VENDA WHERE LOJA = "+ con.toString(loja) +" AND DATA = "+ con.toString(dataFim));
		while(rst.next()){
			// A later VENDA row with the same key replaces the earlier one.
			MRE ob = new MRE(rst.getInt("LOJA"), rst.getDate("DATA"), rst.getLong("MRE"), rst.getLong("CODIGOEXT"));
			mres.put(getKey(rst.getInt("LOJA"), rst.getDate("DATA"), rst.getLong("CODIGOEXT")), ob);
		}
		rst.close();
		Application.getInstance().closeConexao(con);
		return mres;
	}

	private String getKey(int loja, Date data, long numeroExt){
		// Store 12 with external number 345 gives 0012, then the yyyyMMdd date, then 000000345.
		return Funcoes.format(loja, "0000")+ UtilDate.format(data, "yyyyMMdd") + Funcoes.format(numeroExt, "000000000");
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.W4;
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}
}
