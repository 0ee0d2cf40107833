package br.com.brivavel.sped.paf.fiscal.arquivos;

/**
 * Gerador de movimentações do PAF-ECF; seu nome é a chave da conexão com o databsp que
 * MovimentacoesMdb pede no console.
 */
public class Movimentacoes {
}
