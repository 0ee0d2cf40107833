/*
 * Plain carrier for one release row as read by the scheduled-release query. It has none of the
 * validator annotations of LiberacaoEstoqueData, and its two dates go through custom Jackson
 * serializer and deserializer classes.
 */
package br.com.brivavel.sped.negocio.liberacaoestoque;

import br.com.maxicode.util.UtilDate;
import br.com.brivavel.sped.DeserializerDateTime;
import br.com.brivavel.sped.SerializeDateTime;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class LiberacaoEstoqueDataAuxiliar{
	
	private int loja = 0;
	
	/**
	 * Both dates start at the same fixed default as in LiberacaoEstoqueData until the query sets
	 * them.
	 */
	@JsonSerialize(using = SerializeDateTime.class)
	@JsonDeserialize(using = DeserializerDateTime.class)
	private Date dataProcesso = UtilDate.strToDate("01/01/1980", "dd/MM/yyyy");

	@JsonSerialize(using = SerializeDateTime.class)
	@JsonDeserialize(using = DeserializerDateTime.class)
	private Date dataLiberacao = UtilDate.strToDate("01/01/1980", "dd/MM/yyyy");

	private String ip = "";
	
	public int getLoja() {
		return loja;
	}
	public void setLoja(int loja) {
		this.loja = loja;
	}

	public Date getDataProcesso() {
		return dataProcesso;
	}
	public void setDataProcesso(Date dataProcesso) {
		this.dataProcesso = dataProcesso;
	}
	
	public Date getDataLiberacao() {
		return dataLiberacao;
	}
	public void setDataLiberacao(Date dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * Uses the LiberacaoEstoque label like the data class, so their printed forms cannot be told
	 * apart.
	 */
	@Override
	public String toString() {
		return new StringBuilder("LiberacaoEstoque [loja=").append(loja).append(", dataProcesso=")
				.append(dataProcesso).append(", dataLiberacao=").append(dataLiberacao).append(", ip=")
				.append(ip).append("]").toString();
	}
	
	
	
}
