package br.com.maxicode.core;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.enums.EnmBancoDadosTipo;

/**
 * Conexão JDBC com o banco de dados, mais a escrita de valores como literais SQL do tipo de banco.
 */
public class Conexao {
	/**
	 * Compared against EnmBancoDadosTipo.getTipo() to choose the driver and the date literal.
	 */
	private byte tipoConexao;
	private String servidor;
	private String banco;
	private String usuarioBanco;
	private String senha;
	private int usuario;
	private Connection connection;

	public Conexao() {
	}

	public void setTipoConexao(byte tipoConexao) {
		this.tipoConexao = tipoConexao;
	}

	public byte getTipoConexao() {
		return tipoConexao;
	}

	/**
	 * Returns null when no enum value has this code.
	 */
	public EnmBancoDadosTipo getTipoBanco() {
		for (EnmBancoDadosTipo tipo : EnmBancoDadosTipo.values()) {
			if (tipo.getTipo() == tipoConexao) {
				return tipo;
			}
		}
		return null;
	}

	/** Servidor (host ou host:porta); para Access, a pasta do arquivo terminada pelo separador. */
	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	/** Nome do banco; para Access, o nome do arquivo .mdb. */
	public void setBanco(String banco) {
		this.banco = banco;
	}

	/** Usuário de login no banco de dados. */
	public void setUsuarioBanco(String usuarioBanco) {
		this.usuarioBanco = usuarioBanco;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/** Código do usuário da aplicação, usado nos registros de auditoria. */
	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public int getUsuario() {
		return usuario;
	}

	private boolean isAccess() {
		return tipoConexao == EnmBancoDadosTipo.MSACESS.getTipo() || tipoConexao == EnmBancoDadosTipo.JMSACESS.getTipo();
	}

	private static String texto(String s) {
		return s == null ? "" : s;
	}

	public void openConexao() throws SQLException, ClassNotFoundException {
		String url;
		if (tipoConexao == EnmBancoDadosTipo.POSTGRES.getTipo()) {
			Class.forName("org.postgresql.Driver");
			url = "jdbc:postgresql://" + texto(servidor) + "/" + texto(banco);
		} else if (isAccess()) {
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
			// servidor and banco are joined with no separator, so servidor must end with one.
			url = "jdbc:ucanaccess://" + texto(servidor) + texto(banco);
		} else if (tipoConexao == EnmBancoDadosTipo.MSSQLSERVER.getTipo()) {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			url = "jdbc:sqlserver://" + texto(servidor) + ";databaseName=" + texto(banco);
		} else {
			throw new SQLException("Tipo de conexão não definido: " + tipoConexao);
		}
		Properties propriedades = new Properties();
		// user and password are sent only when non-empty.
		if (usuarioBanco != null && !usuarioBanco.isEmpty()) {
			propriedades.setProperty("user", usuarioBanco);
		}
		if (senha != null && !senha.isEmpty()) {
			propriedades.setProperty("password", senha);
		}
		connection = DriverManager.getConnection(url, propriedades);
	}

	/** true quando não há conexão aberta. */
	public boolean isClosed() {
		try {
			// An error while checking counts as closed.
			return connection == null || connection.isClosed();
		} catch (SQLException e) {
			return true;
		}
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				System.err.println("Conexao.close: " + e.getMessage());
			}
		}
	}

	/** Passa a usar a mesma conexão física e as mesmas configurações de origem (null: nenhuma conexão). */
	public void setConexao(Conexao origem) {
		// A null origin clears everything except this object's own usuario, and leaves no
		// connection.
		if (origem == null) {
			origem = new Conexao();
			origem.usuario = usuario;
		}
		tipoConexao = origem.tipoConexao;
		servidor = origem.servidor;
		banco = origem.banco;
		usuarioBanco = origem.usuarioBanco;
		senha = origem.senha;
		usuario = origem.usuario;
		// The Connection object is shared, so close() on either Conexao closes it for both.
		connection = origem.connection;
	}

	/** Texto entre o nome de um banco e o de uma tabela numa referência a outro banco. */
	public String getLinkDataBase() {
		// SQL Server writes "banco..tabela"; the other databases write "banco.tabela".
		return tipoConexao == EnmBancoDadosTipo.MSSQLSERVER.getTipo() ? ".." : ".";
	}

	/** Executa a consulta (os parametros preenchem os '?' em ordem) e devolve o resultado já lido; um erro aparece no next() do resultado. */
	public IRecordSet getRecordSet(String sql, Object... parametros) {
		Map<String, Integer> colunas = new HashMap<String, Integer>();
		List<Object[]> linhas = new ArrayList<Object[]>();
		Connection con = connection;
		if (con == null) {
			return new RecordSet(colunas, linhas, new IllegalStateException("Conexão não aberta: " + sql));
		}
		try {
			// Locking the shared Connection keeps threads that use it through setConexao from
			// interleaving statements.
			synchronized (con) {
				try (Statement st = comando(con, sql, parametros);
						ResultSet rs = parametros.length == 0 ? st.executeQuery(sql) : ((PreparedStatement) st).executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					int n = md.getColumnCount();
					// Filled from the last column to the first, so with duplicate labels the first
					// column wins the name.
					for (int i = n; i >= 1; i--) {
						colunas.put(md.getColumnLabel(i).toUpperCase(), i - 1);
					}
					while (rs.next()) {
						Object[] linha = new Object[n];
						for (int i = 1; i <= n; i++) {
							int tipo = md.getColumnType(i);
							// Date columns are read as Timestamp so the time part is kept.
							if (tipo == Types.DATE || tipo == Types.TIMESTAMP || tipo == Types.TIMESTAMP_WITH_TIMEZONE) {
								linha[i - 1] = rs.getTimestamp(i);
							} else {
								linha[i - 1] = rs.getObject(i);
							}
						}
						linhas.add(linha);
					}
				}
			}
		} catch (SQLException e) {
			// The error is not thrown here. It travels with an empty result and surfaces when
			// next() is called.
			return new RecordSet(colunas, new ArrayList<Object[]>(),
					new RuntimeException("Erro na consulta: " + e.getMessage() + " SQL: " + sql, e));
		}
		return new RecordSet(colunas, linhas, null);
	}

	/** Executa o comando (os parametros preenchem os '?' em ordem) e devolve o número de linhas alteradas, ou -1 se falhou. */
	public int executeSQL(String sql, Object... parametros) {
		// A missing connection or an SQLException returns -1 instead of throwing, so callers must
		// check for a negative result.
		Connection con = connection;
		if (con == null) {
			System.err.println("Conexao.executeSQL: conexão não aberta. SQL: " + sql);
			return -1;
		}
		try {
			synchronized (con) {
				try (Statement st = comando(con, sql, parametros)) {
					return parametros.length == 0 ? st.executeUpdate(sql) : ((PreparedStatement) st).executeUpdate();
				}
			}
		} catch (SQLException e) {
			System.err.println("Conexao.executeSQL: " + e.getMessage() + " SQL: " + sql);
			return -1;
		}
	}

	private static Statement comando(Connection con, String sql, Object[] parametros) throws SQLException {
		if (parametros.length == 0) {
			return con.createStatement();
		}
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < parametros.length; i++) {
			Object valor = parametros[i];
			// Every java.util.Date, including a Timestamp, is rebuilt from its milliseconds, so
			// any precision below the millisecond is lost.
			ps.setObject(i + 1, valor instanceof Date ? new Timestamp(((Date) valor).getTime()) : valor);
		}
		return ps;
	}

	public String toString(int valor) {
		return String.valueOf(valor);
	}

	public String toString(long valor) {
		return String.valueOf(valor);
	}

	public String toString(double valor) {
		// valueOf goes through Double.toString, so 0.1 gives "0.1" and 1e10 gives "10000000000",
		// with no exponent.
		return BigDecimal.valueOf(valor).toPlainString();
	}

	public String toString(String valor) {
		// Single quotes are doubled, so d'agua becomes 'd''agua'. A null becomes the keyword NULL,
		// without quotes.
		return valor == null ? "NULL" : "'" + valor.replace("'", "''") + "'";
	}

	public String toString(Date valor) {
		if (valor == null) {
			return "NULL";
		}
		String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(valor);
		// Access needs # around date literals; the other databases take a quoted string.
		return isAccess() ? "#" + data + "#" : "'" + data + "'";
	}
}
