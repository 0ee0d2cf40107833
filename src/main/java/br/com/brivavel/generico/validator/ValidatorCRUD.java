/*
 * Maps the annotated fields of an InfoLog02 subclass onto one table row and runs insert, update,
 * delete and select through Conexao. editar loads the row and sets the operation, salvar critiques
 * values and then inserts or updates according to that operation, and excluir deletes by the key
 * fields. Each call resets the Erros of values and reports failures there, returning -1 or false.
 * When tipoLog is 2, each write first checks that the row exists, then records its key condition
 * through Log02 on conexaolog.
 */
package br.com.brivavel.generico.validator;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.core.Erros;
import br.com.maxicode.core.SQLCreator;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Inclusao, alteracao, exclusao e leitura de um registro da tabela, com as colunas tiradas dos
 * campos de values marcados com @index (chave) e @field.
 */
public abstract class ValidatorCRUD {

	protected String tabela;
	protected String objeto;
	protected InfoLog02 values;

	private Conexao conexao;
	private Conexao conexaolog;
	private ISistema sistema;
	private int tipoLog;

	public abstract void initValues();

	public void setConexao(Conexao conexao) {
		this.conexao = conexao;
	}

	public Conexao getConexao() {
		return conexao;
	}

	public void setConexaolog(Conexao conexaolog) {
		this.conexaolog = conexaolog;
	}

	public void setSistema(ISistema sistema) {
		this.sistema = sistema;
	}

	public void setTipoLog(int tipoLog) {
		this.tipoLog = tipoLog;
	}

	public Erros getErros() {
		return values.getErros();
	}

	/**
	 * Confere as faixas @rangeLong; as subclasses acrescentam suas regras e chamam esta.
	 */
	public void criticar() {
		for (Field campo : getCampos()) {
			rangeLong faixa = campo.getAnnotation(rangeLong.class);
			if (faixa == null) continue;
			// Every @rangeLong field must hold a Number, because its value is cast before the
			// comparison. For example, with min 1, max 999 and a value of 0, one error naming the
			// column is added.
			long valor = ((Number) getValor(campo)).longValue();
			if (valor < faixa.min() || valor > faixa.max()) {
				getErros().gerarErro(new StringBuilder(objeto).append(": ").append(getColuna(campo))
						.append(" deve estar entre ").append(faixa.min()).append(" e ").append(faixa.max()).toString());
			}
		}
	}

	/**
	 * Grava values: INSERT na inclusao, UPDATE na edicao. Devolve as linhas gravadas
	 * ou -1 quando ha erro.
	 */
	public int salvar() {
		getErros().inicializar();
		criticar();
		// Any error from criticar, including errors a subclass adds, stops the write before any
		// SQL is built.
		if (getErros().getErro()) return -1;

		boolean edicao = values.getOperacao() == InfoLog02.OPERACAO_EDICAO;
		List<Object> valores = new ArrayList<Object>(), chaves = new ArrayList<Object>();
		SQLCreator sql = getSQLCreator(false, valores), sqlChaves = getSQLCreator(true, chaves);
		Log02 log = preparaLog(sqlChaves, chaves);
		// An insert is refused when a row with the same keys exists, while an update skips this
		// check and relies on the row count below.
		if (!edicao && sqlChaves.getExiste(conexao, chaves.toArray())) {
			getErros().gerarErro(objeto + " já cadastrado(a).");
			return -1;
		}

		int resposta = conexao.executeSQL(edicao ? sql.getUpdate() : sql.getInsert(), valores.toArray());
		// A count of 0 means no row matched, for example an UPDATE whose keys changed after
		// editar. A negative count is reported as a write error.
		if (resposta <= 0) {
			getErros().gerarErro(resposta < 0 ? "Erro ao gravar " + objeto + "." : objeto + " não encontrado(a).");
			return -1;
		}
		// This runs only after a successful write. On an insert nothing was loaded, because
		// preparaLog found no row, so no log line is written.
		if (log != null) log.geraLogRegistro(2);
		return resposta;
	}

	/**
	 * Exclui o registro das chaves de values.
	 */
	public int excluir() {
		getErros().inicializar();
		List<Object> chaves = new ArrayList<Object>();
		SQLCreator sql = getSQLCreator(true, chaves);
		// The existence check inside must run before the DELETE, or the row is already gone and no
		// log is recorded.
		Log02 log = preparaLog(sql, chaves);

		int resposta = conexao.executeSQL(sql.getDelete(), chaves.toArray());
		if (resposta <= 0) {
			getErros().gerarErro(resposta < 0 ? "Erro ao excluir " + objeto + "." : objeto + " não encontrado(a).");
			return -1;
		}
		if (log != null) log.geraLogRegistro(3);
		return resposta;
	}

	/**
	 * Carrega em values o registro das chaves: edicao quando existe, inclusao quando
	 * nao existe.
	 */
	public boolean editar() {
		getErros().inicializar();
		List<Object> chaves = new ArrayList<Object>();
		IRecordSet rst = conexao.getRecordSet(getSQLCreator(true, chaves).getSelect(), chaves.toArray());
		try {
			if (rst.next()) {
				for (Field campo : getCampos()) {
					campo.set(values, getValor(rst, campo));
				}
				values.setEdicao();
				return true;
			}
			values.setInclusao();
			return false;
		} catch (IllegalAccessException e) {
			getErros().gerarErro("Erro ao carregar " + objeto + ". " + e.getMessage());
			return false;
		} finally {
			Funcoes.closeRecordSet(rst);
		}
	}

	/**
	 * Log do tipo 02: guarda o registro antes da alteracao.
	 */
	private Log02 preparaLog(SQLCreator sqlChaves, List<Object> chaves) {
		if (tipoLog != 2) return null;
		Log02 log = new Log02(conexao, conexaolog, sistema);
		// Passing null for the list puts literal values instead of "?" into the condition, so the
		// text stored in the log needs no parameters.
		SQLCreator sql = getSQLCreator(true, null); // com os literais: a condição gravada no log
		// getSelect is called only so that getLastUsedWhere has a condition to return.
		sql.getSelect();
		if (sqlChaves.getExiste(conexao, chaves.toArray()))
			log.carregaRegistro(tabela, sql.getLastUsedWhere());
		return log;
	}

	private SQLCreator getSQLCreator(boolean somenteChaves, List<Object> valores) {
		SQLCreator sql = new SQLCreator(tabela);
		List<Field> campos = getCampos();
		// Boolean.compare puts fields without @index first. The sort is stable, and values are
		// appended in this same loop, so the parameter order matches the placeholders.
		campos.sort((a, b) -> Boolean.compare(a.isAnnotationPresent(index.class), b.isAnnotationPresent(index.class))); // "?" do UPDATE: chaves por último
		for (Field campo : campos) {
			boolean chave = campo.isAnnotationPresent(index.class);
			if (chave || !somenteChaves) {
				sql.addCampo(getColuna(campo), valores == null ? getLiteral(getValor(campo)) : "?", chave);
				if (valores != null) valores.add(getValor(campo));
			}
		}
		return sql;
	}

	private List<Field> getCampos() {
		List<Field> campos = new ArrayList<Field>();
		// The walk climbs from the runtime class toward InfoLog02, so the audit fields declared
		// there never become columns, and subclass fields come before inherited ones.
		for (Class<?> c = values.getClass(); c != InfoLog02.class && c != Object.class; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				if (campo.isAnnotationPresent(index.class) || campo.isAnnotationPresent(field.class)) {
					campo.setAccessible(true);
					campos.add(campo);
				}
			}
		}
		return campos;
	}

	private String getColuna(Field campo) {
		index chave = campo.getAnnotation(index.class);
		// When a field has both annotations, @index wins.
		return chave != null ? chave.name() : campo.getAnnotation(field.class).name();
	}

	private Object getValor(Field campo) {
		try {
			return campo.get(values);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private String getLiteral(Object valor) {
		if (valor instanceof Double) return conexao.toString((Double) valor);
		if (valor instanceof Number) return conexao.toString(((Number) valor).longValue());
		if (valor instanceof Date) return conexao.toString((Date) valor);
		return conexao.toString((String) valor);
	}

	private Object getValor(IRecordSet rst, Field campo) {
		String coluna = getColuna(campo);
		Class<?> tipo = campo.getType();
		// Primitive and wrapper types share a getter, and Field.set in editar unboxes the result.
		// Any other type is read as a string.
		if (tipo == int.class || tipo == Integer.class) return rst.getInt(coluna);
		if (tipo == long.class || tipo == Long.class) return rst.getLong(coluna);
		if (tipo == short.class || tipo == Short.class) return rst.getShort(coluna);
		if (tipo == double.class || tipo == Double.class) return rst.getDouble(coluna);
		if (tipo == Date.class) return rst.getDate(coluna);
		return rst.getString(coluna);
	}
}
