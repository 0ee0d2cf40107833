package br.com.brivavel.sped.paf.fiscal.tdata;

import br.com.maxicode.util.Funcoes;

/**
 * Classe que representa o contrato header utilizado para troca de
 * informações entre PAF X Brivavel.<p>
 * Layout:
 * <p>
 * H|loja|pdv|timeout|<p>
 */
public class THeader {
	
	/**
	 * Empty until load succeeds; set only after all three fields parse.
	 */
	private String mensagem;
	
	/**
	 * Campo para manter a identificação da loja.<p>
	 */
	private short loja;
	
	/**
	 * Campo para manter a identificação do pdv.<p>
	 */
	private short pdv;
	
	/**
	 * Tempo de expiração informado no header.<p>
	 */
	private int expireTime;
	
	/**
	 * Construtor
	 */
	public THeader() {
		this.mensagem = "";
	}
	
	/**
	 * Retorna a loja referenciada no header.
	 * @return
	 * Número da loja.
	 */
	public short getLoja() {
		return loja;
	}
	
	/**
	 * Sets na loja informada no header.
	 * @param loja
	 * Referência da loja a ser informada.
	 */
	public void setLoja(short loja) {
		this.loja = loja;
	}
	
	/**
	 * Retorna o PDV referenciado no header.
	 * @return 
	 * Número do PDV.
	 */
	public short getPdv() {
		return pdv;
	}
	
	/**
	 * Sets no PDV informado no header.
	 * @param pdv 
	 * Referência do PDV a ser informado.
	 */
	public void setPdv(short pdv) {
		this.pdv = pdv;
	}
	
	/**
	 * Retorna o texto do mensagem original.
	 * @return
	 * Texto original da mensagem.
	 */
	public String getMensagem() {
		return this.mensagem;
	}
	
	/**
	 * Sets na mensagem do header.
	 * @param mensagem 
	 * Texto original da mensagem.
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	/**
	 * Retorna o tempo de expiração informado no header.
	 * @return
	 * Tempo de expiração.
	 */
	public int getExpireTime() {
		return this.expireTime;
	}
	
	/**
	 * Sets no tempo de expiração do header.
	 * @param expireTime
	 * Tempo de expiração.
	 */
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}
	
	/**
	 * Efetua a leitura de uma mensagem de header com identificador "H".
	 *
	 * @param mensagem
	 *            A mensagem que será tratada.
	 * @throws TErro
	 *             Se ocorrer erro na leitura da mensagem.
	 */	
	public void load(String mensagem) throws TErro {
		TMensagem request = new TMensagem();
		request.load("H", mensagem);
		if (!request.next()) throw new TErro("Header Inválido");
		// A header with only loja and pdv passes this check, but then field 2 is null when the
		// timeout is validated below.
		if (request.getSize() < 2) throw new TErro("Tamanho header inválido");
		if (!Funcoes.isInt(request.getCampo(0))) throw new TErro("Parâmetro loja inválida.");
		if (!Funcoes.isInt(request.getCampo(1))) throw new TErro("Parâmetro PDV inválido.");
		if (!Funcoes.isInt(request.getCampo(2))) throw new TErro("Parâmetro Timeout inválido.");
		// isInt accepts any int, yet Short.valueOf throws NumberFormatException above 32767, e.g.
		// loja 40000.
		setLoja(Short.valueOf(request.getCampo(0).trim()));
		setPdv(Short.valueOf(request.getCampo(1).trim()));
		setExpireTime(Integer.valueOf(request.getCampo(2).trim()));
		// Keeps the whole received text, including lines after the header, so later readers can
		// parse other identifiers from it.
		this.mensagem = mensagem;
	}
	
	
}
