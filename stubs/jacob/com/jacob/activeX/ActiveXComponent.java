/*
 * STAND-IN for com.jacob.activeX.ActiveXComponent of the Jacob COM bridge (net.sf.jacob-project:jacob 1.14.3)
 * and for the Windows COM servers the project asks for through it: VisualStore.clsConexoes (opens the BSP and
 * LOG databases), VisualStore.ClsSintegra and VisualStore.ClsSped (write the Sintegra / SPED file of a store and
 * period to the path they are given). The real ones only run on Windows. This class goes ahead of the real jar
 * on the test and run class path (see README); the build compiles against the real jar. Only the members the
 * project calls are here. The connections are the PRINCIPAL.* and LOG.* settings of VM_Sped_WS.conf in the
 * working folder (PostgreSQL).
 */
package com.jacob.activeX;

import com.jacob.com.ComThread;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveXComponent {

	private final String programId;
	private Object adoBSP;
	private Object adoLog;
	private Object tipoConexao;

	public ActiveXComponent(String programId) {
		if (!ComThread.isIniciada())
			throw new IllegalStateException("COM não inicializado nesta thread (ComThread.InitMTA)");
		// An unknown ProgID gives IllegalArgumentException here, while Jacob throws
		// ComFailException.
		if (!programId.equals("VisualStore.clsConexoes") && !programId.equals("VisualStore.ClsSintegra")
				&& !programId.equals("VisualStore.ClsSped"))
			throw new IllegalArgumentException("Componente COM não registrado: " + programId);
		this.programId = programId;
	}

	public Variant getProperty(String nome) {
		if (nome.equals("adoBSP"))
			return new Variant(adoBSP);
		if (nome.equals("adoLog"))
			return new Variant(adoLog);
		// Jacob reads any property through COM and throws ComFailException when it is missing.
		// This stub knows only these two.
		throw new IllegalArgumentException(programId + " não tem a propriedade " + nome);
	}

	public Variant invoke(String metodo) {
		return invoke(metodo, new Variant[0]);
	}

	public Variant invoke(String metodo, Variant[] args) {
		try {
			switch (programId + "." + metodo) {
			case "VisualStore.clsConexoes.OpenConnection":
				Map<String, String> conf = leConf();
				adoBSP = abre(conf, "PRINCIPAL");
				adoLog = abre(conf, "LOG");
				tipoConexao = Integer.valueOf(conf.get("LOG.TIPOCONEXAO"));
				return new Variant(Boolean.TRUE);
			case "VisualStore.clsConexoes.getTipoConexao":
				return new Variant(tipoConexao);
			case "VisualStore.clsConexoes.closeConnection":
				((Connection) adoBSP).close();
				((Connection) adoLog).close();
				return new Variant(Boolean.TRUE);
			case "VisualStore.ClsSintegra.Conexao":
			case "VisualStore.ClsSped.Conexao":
				adoBSP = args[0].toJavaObject();
				adoLog = args[1].toJavaObject();
				tipoConexao = args[2].toJavaObject();
				return new Variant(Boolean.TRUE);
			case "VisualStore.ClsSintegra.Inicializa":
				escreveSintegra((Date) args[0].toJavaObject(), (Date) args[1].toJavaObject(),
						(Integer) args[2].toJavaObject(), (String) args[3].toJavaObject());
				return new Variant(Boolean.TRUE);
			case "VisualStore.ClsSped.Inicializa":
				escreveSped((Integer) args[0].toJavaObject(), (Date) args[1].toJavaObject(),
						(Date) args[2].toJavaObject(), (String) args[3].toJavaObject());
				return new Variant(Boolean.TRUE);
			default:
				// An unknown method gives IllegalArgumentException here, where Jacob throws
				// ComFailException.
				throw new IllegalArgumentException(programId + " não tem o método " + metodo);
			}
		} catch (SQLException | IOException e) {
			throw new RuntimeException(programId + "." + metodo + ": " + e.getMessage(), e);
		}
	}

	/** KEY=value lines of VM_Sped_WS.conf (name matched ignoring case) in the working folder. */
	private static Map<String, String> leConf() throws IOException {
		Map<String, String> conf = new HashMap<String, String>();
		File[] arquivos = new File(System.getProperty("user.dir")).listFiles();
		for (File f : arquivos == null ? new File[0] : arquivos) {
			if (f.isFile() && f.getName().equalsIgnoreCase("VM_Sped_WS.conf")) {
				for (String linha : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
					int i = linha.indexOf('=');
					if (i > 0)
						conf.put(linha.substring(0, i).trim().toUpperCase(), linha.substring(i + 1).trim());
				}
			}
		}
		return conf;
	}

	private static Connection abre(Map<String, String> conf, String nome) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + conf.get(nome + ".SERVIDOR") + "/" + conf.get(nome + ".BANCO"),
				conf.get(nome + ".USUARIO"), conf.get(nome + ".SENHA"));
	}

	/** CGC, INSCESTADUAL, RAZAOSOCIAL, CIDADE, UF, ENDERECO, BAIRRO, CEP, TELEFONE, INSCMUNICIPAL of the store. */
	private String[] loja(int codigo) throws SQLException {
		String[] campos = { "CGC", "INSCESTADUAL", "RAZAOSOCIAL", "CIDADE", "UF", "ENDERECO", "BAIRRO", "CEP", "TELEFONE", "INSCMUNICIPAL" };
		try (PreparedStatement ps = ((Connection) adoBSP).prepareStatement("SELECT " + String.join(", ", campos) + " FROM LOJAS WHERE CODIGO = ?")) {
			ps.setInt(1, codigo);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new SQLException("Loja não cadastrada: " + codigo);
			String[] valores = new String[campos.length];
			for (int i = 0; i < campos.length; i++)
				valores[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1).trim();
			return valores;
		}
	}

	private static String txt(String v, int tamanho) {
		return String.format("%-" + tamanho + "." + tamanho + "s", v);
	}

	private static String num(String v, int tamanho) {
		String digitos = v.replaceAll("[^0-9]", "");
		digitos = String.format("%" + tamanho + "s", digitos).replace(' ', '0');
		return digitos.substring(digitos.length() - tamanho);
	}

	private static void grava(String path, List<String> linhas) throws IOException {
		Files.write(new File(path).toPath(), (String.join("\r\n", linhas) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Sintegra (Convênio ICMS 57/95) records 10, 11 and 90 of the store and period. */
	private void escreveSintegra(Date ini, Date fim, int codigo, String path) throws SQLException, IOException {
		String[] l = loja(codigo);
		l[1] = l[1].replaceAll("[./-]", "");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		List<String> linhas = new ArrayList<String>();
		linhas.add("10" + num(l[0], 14) + txt(l[1], 14) + txt(l[2], 35) + txt(l[3], 30) + txt(l[4], 2) + num("", 10)
				+ f.format(ini) + f.format(fim) + "331");
		linhas.add("11" + txt(l[5], 34) + num("", 5) + txt("", 22) + txt(l[6], 15) + num(l[7], 8) + txt(l[2], 28) + num(l[8], 12));
		linhas.add(txt("90" + num(l[0], 14) + txt(l[1], 14) + "10" + num("1", 8) + "11" + num("1", 8) + "99" + num("3", 8), 125) + "1");
		grava(path, linhas);
	}

	/** SPED EFD ICMS/IPI opening (0000, 0001, 0990) and closing (9001, 9990, 9999) records of the store and period. */
	private void escreveSped(int codigo, Date ini, Date fim, String path) throws SQLException, IOException {
		String[] l = loja(codigo);
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
		List<String> linhas = new ArrayList<String>();
		linhas.add("|0000|017|0|" + f.format(ini) + "|" + f.format(fim) + "|" + l[2] + "|" + num(l[0], 14) + "||" + l[4] + "|"
				+ l[1].replaceAll("[^0-9]", "") + "||" + l[9] + "||A|1|");
		linhas.add("|0001|1|");
		linhas.add("|0990|3|");
		linhas.add("|9001|0|");
		linhas.add("|9990|3|");
		linhas.add("|9999|6|");
		grava(path, linhas);
	}
}
