/*
 * Holds one stock-release record (store, process date, release date and IP). Its annotations tell
 * the validator base class how each field maps to a LIBERACAO_ESTOQUE column: LOJA and
 * DATA_PROCESSO are index columns, and the other two are plain fields.
 */
package br.com.brivavel.sped.negocio.liberacaoestoque;

import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.validator.InfoLog02;
import br.com.brivavel.generico.validator.field;
import br.com.brivavel.generico.validator.index;
import br.com.brivavel.generico.validator.rangeLong;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonFormat(timezone="America/Sao_Paulo")
public class LiberacaoEstoqueData extends InfoLog02{
	/**
	 * The default 0 lies outside the annotated 1 to 999 range.
	 */
	@index(name = "LOJA")
	@rangeLong(min=1, max=999)	
	private int loja = 0;
	@index(name = "DATA_PROCESSO")
	private Date dataProcesso = UtilDate.strToDate("01/01/1980", "dd/MM/yyyy");
    @field(name = "DATA_LIBERACAO")
	private Date dataLiberacao = UtilDate.strToDate("01/01/1980", "dd/MM/yyyy");

	@field(name = "IP")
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
	/**
	 * Formats to year-month-day and parses back, which drops the time of day: 14:30 becomes
	 * midnight of the same day in the default zone. The release-date setter keeps any time it is
	 * given. A parse error is recorded in getErros instead of being thrown.
	 */
	public void setDataProcesso(Date dataProcesso) {
		SimpleDateFormat onlyDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			this.dataProcesso = onlyDate.parse(onlyDate.format(dataProcesso));
		} catch (ParseException e) {			
			this.getErros().gerarErro(new StringBuilder("Erro ao formatar dataProcesso. ").append(e.getMessage()).toString());
		}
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
	@Override
	public String toString() {
		return new StringBuilder("LiberacaoEstoque [loja=").append(loja).append(", dataProcesso=")
				.append(dataProcesso).append(", dataLiberacao=").append(dataLiberacao).append(", ip=")
				.append(ip).append("]").toString();
	}
	
}
