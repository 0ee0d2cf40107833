package br.com.brivavel.sped.paf.fiscal.tdata;

import br.com.maxicode.util.Funcoes;

/**
 * Tratamento de Erro nas mensagens trocadas com o PAF, utilizado para informar
 * que houve um erro no processamento da mensagem.<p>
 */
public class TErro extends Exception {

	/**
	 * Id Serialização
	 */
	private static final long serialVersionUID = -6498779331934973895L;
	
	/**
	 * Constantes para identificar o tipo do erro, repassadas para o PAF.<p>
	 */
	public final static byte TIPO_INFORMACAO_INVALIDA = 50,
							 TIPO_ERRO_EXECUCAO = 51,
							 TIPO_VALOR_NULO = 52,
							 TIPO_NAO_ESPERADO = 99;
	
	/**
	 * Campo para manter o tipo do erro.<p>
	 */
	private byte tipoErro;	
	
	/**
	 * Texto do erro lido por load; enquanto nulo vale o texto do construtor.<p>
	 */
	private String mensagem;
	
	/**
	 * Construtor padrão.<p>
	 */
	public TErro() {
		this.tipoErro = TIPO_NAO_ESPERADO;
	}
	
	/**
	 * Construtor com informação da Exception.
	 * @param message
	 * Informação da exceção.<p>
	 */
	public TErro(String message) {
		super(message);
		this.tipoErro = TIPO_NAO_ESPERADO;
	}
	
	/**
	 * Construtor com informação da Exception e identificador do tipo do erro.<p>
	 * @param message <p>
	 * Informação da exceção.<p>
	 * @param tipo<p>
	 * Identificador do tipo do erro.
	 */
	public TErro(String message, byte tipo) {
		super(message);
		this.tipoErro = tipo;
	}
	
	/**
	 * Método para retorno do tipo da erro ocorrido.
	 * @return
	 * Retorna o tipo do erro em formato byte.
	 */
	public byte getTipoErro() {
		return this.tipoErro;
	}
	
	@Override
	public String getMessage() {
		return this.mensagem != null ? this.mensagem : super.getMessage();
	}
	
	@Override
	public String toString() {
		// Serializes as E|tipo|texto| so the receiving side can read it back with load.
		TMensagem response = new TMensagem();
		response.setIdentificador("E");
		// Two-digit type code, e.g. 52 becomes "52"; the message text goes in the second field,
		// with accents removed by addCampo.
		response.addCampo(Funcoes.format(getTipoErro(), "00"));
		response.addCampo(getMessage());
		return response.toString();
	}
	
	/**
	 * Efetua a leitura de uma mensagem de erro com identificador "E".
	 *
	 * @param mensagem
	 *            A mensagem que será tratada.
	 * @throws TErro
	 *             Se ocorrer erro na leitura da mensagem.
	 */
	public void load(String mensagem) throws TErro {
		TMensagem request = new TMensagem();
		request.load("E", mensagem);
		// Only the first E line is read; any further E lines in the message are ignored.
		if (!request.next()) throw new TErro("Layout Erro Inválido");
		if (request.getSize() < 2) throw new TErro("Tamanho header inválido");
		if (!Funcoes.isByte(request.getCampo(0))) throw new TErro("Parâmetro tipo erro inválido.");
		// isByte was checked on the field before trimming, so the value here fits in a byte.
		this.tipoErro = Byte.valueOf(request.getCampo(0).trim());
		// From here on getMessage returns the text read instead of the constructor's message.
		this.mensagem = request.getCampo(1).trim();
	}
	
}
