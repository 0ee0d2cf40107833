/*
 * Outcome codes for stock release operations, each pairing a byte code with a description.
 * Shape.OBJECT makes Jackson serialize a constant as an object with codigo and situacao, not as
 * its name.
 */
package br.com.brivavel.sped.endpoint.liberacaoestoque;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum EnmSituacaoLiberacao {

    SITUACAO_OK((byte) 0, "Operação bem sucedida."),
    SITUACAO_ERRO((byte) 1, "Erro ao realizar a operação.");

    private byte codigo;
    private String situacao;

    private EnmSituacaoLiberacao(byte codigo, String situacao) {
        this.codigo = codigo;
        this.situacao = situacao;
    }

    public byte getCodigo() {
        return codigo;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the value seen
     * everywhere that constant is used.
     */
    public void setCodigo(byte codigo) {
        this.codigo = codigo;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

}
