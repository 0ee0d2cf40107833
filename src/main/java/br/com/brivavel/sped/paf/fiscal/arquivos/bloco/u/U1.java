/*
 * Produces the single U1 line identifying the store. The constructor does all the work: it loads
 * the store record, strips punctuation from its registration numbers, pads the CNPJ, decides
 * whether the company name is flagged with "?", and writes the line into stringBufferAux.
 * makeBlock then only returns that buffer. The store's own signature result is kept separately and
 * exposed through isValidado.
 */
package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.u;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.params.Parameters;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.PafGenerico;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;

import java.util.Date;

public class U1 extends Block {
	private String cnpj = "";

	/**
	 * Taken from the store record's validSignature and reported only by isValidado; it does not
	 * affect whether "?" is written.
	 */
	private boolean isBlockValidado = true;

	public U1(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		pesquisar();
	}

	/**
	 * Throws a RuntimeException carrying the store's error message when the record for
	 * data.getLoja() cannot be loaded.
	 */
	private void pesquisar() {
		String inscEst = "";
		String inscMuni = "";
		String razaoSocial = "";

		Lojas lojaInfo = new Lojas(Application.getInstance().getConexaoPrincipal(), 999999);

		if (!lojaInfo.editar(data.getLoja()))
			throw new RuntimeException(lojaInfo.data.erros.getMensagem());

		boolean valida = true;
		inscEst = lojaInfo.data.getInscestadual().replace(".", "").replace("-", "");
		inscMuni = lojaInfo.data.getInscmunicipal().replace(".", "").replace("-", "");
		razaoSocial = lojaInfo.data.getRazaosocial().replace(".", "").replace("-", "");
		// Also removes slashes. On the next line, [.-/] is a range from '.' to '/', so it matches
		// those two characters; hyphens were already removed above.
		inscEst = inscEst.replaceAll("[./-]", "");
		inscMuni = inscMuni.replaceAll("[.-/]", "");

		// Pads the CGC to 14 digits and keeps the first 14 characters. For example, 1234567000189
		// becomes 01234567000189.
		cnpj = Funcoes.mid(Funcoes.format(lojaInfo.data.getCgc(), "00000000000000"), 0, 14);

		// The table-integrity check runs only when a reduction record exists in the range;
		// otherwise valida stays true.
		if (isReducaoZNaBase())
			valida = PafGenerico.isTabelaInalterada(Application.getInstance().getConexaoPrincipal(), getKeyCountTables(), 5);

		// execução da regra se o bloco foi alterado
		isBlockValidado = lojaInfo.validSignature();

		// Turning the signature parameter off discards any failed integrity check.
		if(!Parameters.PAF_ASSINATURA)
			valida = true;
		
		stringBufferAux.append(getEnumBlock().getDescricao());
		stringBufferAux.append(cnpj);
		stringBufferAux.append(format(inscEst, 14));
		stringBufferAux.append(format(inscMuni, 14));

		// The company name is written plainly only when signature validation was requested and the
		// tables checked out; in every other case "?" is passed to format.
		if (data.isValidarAssinatura() && valida)
			stringBufferAux.append(format(razaoSocial, 50));
		else
			stringBufferAux.append(format(razaoSocial, 50, "?"));
		
		stringBufferAux.append("\r\n");
	}

	/**
	 * Returns true when at least one total_dia row exists for this store and PDV between data and
	 * dataFim inclusive. The result set is closed before returning.
	 */
	private boolean isReducaoZNaBase() {
		boolean ret;
		sql = new SQLCreator("total_dia");
		sql.addCampo("*");
		sql.addCampo("loja", data.getConLog().toString(data.getLoja()), true);
		sql.addCampo("num_pdv", data.getConLog().toString(data.getPdv()), true);
		sql.addCampo("data", data.getConLog().toString(data.getData()), true, ">=");
		sql.addCampo("data", data.getConLog().toString(data.getDataFim()), true, "<=");
		sql.addSort("data", true);
		rst = data.getConLog().getRecordSet(sql.getSelect());
		ret = rst.next();
		rst.close();
		return ret;
	}

	/**
	 * Runs no query; the line was already built during construction.
	 */
	@Override
	public StringBuffer makeBlock() {
		return stringBufferAux;
	}

	public String getCnpj() {
		return cnpj;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.U1;
	}


	public boolean isValidado() {
		return isBlockValidado;
	}
}
