/*
 * Prompts on standard input for a connection's type, server, database, user and password, fills a
 * Conexao with them and opens it. getConexao creates the shared Scanner on first use, and
 * perguntar reads from it.
 */
package br.com.maxicode.core;

import java.util.Scanner;

/** Pede no console os dados de uma conexão e a abre. */
public class ConexaoConsole {
	private static Scanner entrada;

	private static String perguntar(String texto) {
		System.out.print(texto + ": ");
		// Exhausted input gives an empty answer instead of an exception.
		return entrada.hasNextLine() ? entrada.nextLine().trim() : "";
	}

	public static synchronized Conexao getConexao(String nome) {
		if (entrada == null) {
			entrada = new Scanner(System.in);
		}
		System.out.println("Conexão " + nome);
		Conexao con = new Conexao();
		try {
			con.setTipoConexao(Byte.parseByte(perguntar("Tipo (1=SQL Server, 2=Access, 3=Access Java, 4=PostgreSQL)")));
			con.setServidor(perguntar("Servidor"));
			con.setBanco(perguntar("Banco"));
			con.setUsuarioBanco(perguntar("Usuario"));
			con.setSenha(perguntar("Senha"));
			con.openConexao();
		} catch (Exception e) {
			System.err.println("Não foi possível abrir a conexão " + nome + ": " + e.getMessage());
		}
		return con;
	}
}
