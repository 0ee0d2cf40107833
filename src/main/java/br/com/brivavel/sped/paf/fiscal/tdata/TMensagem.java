package br.com.brivavel.sped.paf.fiscal.tdata;

import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Layout base para utilização das mensagens para o PAF.<p> 
 * Cada informação será subdividida primeiramente pelo identificador e em
 * seguida as informações em colunas separadas pelo caracter | (pipe).<p>
 * Logo, cada linha sempre começará com o identificador, seguido dos dados das
 * colunas; as linhas são separadas por @@ e pesquisadas pelo identificador
 * através do método next.<p>
 * Composição das informações ficaram da seguinte forma:<p> 
 * identificador|coluna1|colunaN|coluna(n+1)|@@nm1c1|nm1c2|nm1cn<p>
 */
public class TMensagem {
	/**
	 * When true, append and toString return the raw text unchanged instead of building
	 * identificador|campos|.
	 */
	private boolean fullMessage = false;
	
	/**
	 * Mensagem original.<p>
	 */
	private String mensagem = "";
	
	/**
	 * Identificador da mensagem.<p>
	 */
	private String identificador = "";
	
	/**
	 * Lista com o retorno dos campos.<p>
	 */
	private List<String> campos = new ArrayList<String>();
	
	/**
	 * Rastreamento das subdivisões da mensagem.<p>
	 */
	private int count = 0;
	
	private static final String SEPARADOR_COLUNA = "|";
	private static final String SEPARADOR_MENSAGEM = "@@";
	
	/**
	 * Método Construtor Padrão.<p>
	 */
	public TMensagem() {
		
	}
	
	/**
	 * Sets as variáveis que serão manipuladas, limpando informações existentes.<p>
	 * @param mensagem
	 * String com informação do PAF.<p>
	 * @throws TErro
	 * Erros com problema de argumentos nulos ou vazios.<p>
	 */
	public void loadFullMessage(String mensagem) throws TErro {
		if (mensagem == null) throw new TErro("Mensagem nula");
		if (mensagem.equals("")) throw new TErro("Mensagem Inválida");
		this.mensagem = mensagem;
		this.campos.clear();
		this.count = 0;
		this.fullMessage = true;
	}		
	
	/**
	 * Sets as variáveis que serão manipuladas, limpando informações existentes.<p>
	 * @param identificador
	 * Identificador da mensagem.<p>
	 * @param mensagem
	 * String com informação do PAF.<p>
	 * @throws TErro
	 * Erros com problema de argumentos nulos ou vazios.<p>
	 */
	public void load(String identificador, String mensagem) throws TErro {
		if (identificador == null) throw new TErro("Identificador nulo");
		if (mensagem == null) throw new TErro("Mensagem nula");
		if (identificador.equals("")) throw new TErro("Identificador inválido");
		if (mensagem.equals("")) throw new TErro("Mensagem Inválida");		
		this.identificador = identificador;
		this.mensagem = mensagem;
		this.campos.clear();
		this.count = 0;
	}
	
	/**
	 *
	 * @param mensagem
	 * 		Mensagem original da qual se procura o identificador contido dentro.<p>
	 * @param ocorrencia
	 * 		Identificação de qual linha deve retornar, caso houver mais de uma
	 * 		para o mesmo identificador.<p>
	 * @return
	 * 		Se a linha foi encontrada; seus campos são adicionados aos campos internos.<p>
	 */
	private boolean lerMensagem(String mensagem, int ocorrencia) {
		boolean response = false;
		// Splitting on @@ gives one entry per line; an identifier is matched case-insensitively
		// against each line's first column.
		String[] mensagens = mensagem.split(SEPARADOR_MENSAGEM);
		String header = "";
		int countInterno = 0;
		for (String item : mensagens) {
			// The brackets make the pipe a literal character, since a bare | would be regex
			// alternation.
			String[] colunas = item.split("[" + SEPARADOR_COLUNA + "]");
			if (colunas[0].equalsIgnoreCase(this.identificador)) {
                            // ocorrencia picks the n-th line with this identifier, so repeated next
                            // calls walk through lines in order: 0, 1, 2...
                            if (countInterno == ocorrencia) {
                                header = item;
                                break;
                            } else {
                                countInterno++;
                            }
			}
		}
		// A matching line that is empty can't occur since its first column equals a non-empty
		// identifier, so an empty header means no match.
		if (!header.equals("")) {
			response = true;
			// Only the pipe that ends the last column is cut, and split keeps empty columns, so
			// "R|a||" yields the fields "a" and "".
			String linha = header.endsWith(SEPARADOR_COLUNA) ? header.substring(0, header.length() - 1) : header;
			String[] colunas = linha.split("[" + SEPARADOR_COLUNA + "]", -1);
			int count = 0;
			for (String item : colunas) {
				// a primeira coluna é o identificador
				if (count != 0) {
				  this.campos.add(item);
				}
				count++;
			}
		}
		return response;
	}
	
	/**
	 * Vai para o próximo campo identificado que desejariamos validar.<p>
	 * @return
	 * Se retornou algum item.<p>
	 */
	public boolean next() {
		boolean response = false;
		// Fields always reflect only the current line; a failed next leaves them empty and count
		// unchanged.
		campos.clear();
		if (lerMensagem(this.mensagem, this.count)) {
			this.count++;
			response = true;
		}
		
		return response;
	}
	
	/**
	 * Retorna o identificador da lista de retorno.<p>
	 * @return
	 * Retorna o identificador da lista.<p>
	 */
	public String getIdentificador() {
		return identificador;
	}
	
	/**
	 * Retorna a informação contida na coluna em formato de data.<p>
	 * @param index
	 * Posição da coluna.<p>
	 * @return
	 * O tipo de dados contidos na coluna em formato de data.<p>
	 */
	public Date getCampoDate(int index) {
		// Dates travel as six digits day, month, two-digit year, e.g. "310124".
		return UtilDate.strToDate(this.campos.get(index), "ddMMyy");
	}
	
	/**
	 * Retorna a informação contida na coluna.<p>
	 * @param index
	 * Posição da coluna.<p>
	 * @return
	 * O tipo de dados contidos na coluna.<p>
	 */
	public String getCampo(int index) {
		String response = null;
		try {
			// Index out of range yields null instead of throwing, so callers must check for null.
			response = this.campos.get(index);
		} catch (IndexOutOfBoundsException e) {
			// coluna inexistente retorna null
		}
		return response;
	}
	
	/**
	 * Retorna a quantidade de campos que foram retornados.<p>
	 * @return
	 * Quantidade de campos que foram retornados.<p>
	 */
	public int getSize() {
		return this.campos.size();
	}
	
	/**
	 * Limpa a variável campos.<p>
	 */
	public void clear() {
		this.campos.clear();
	}
	
	/**
	 * Adiciona um novo campo aos campos do header.<p>
	 * @param campo
	 * String a ser incluida no campo<p>
	 */
	public void addCampo(String campo) {
		campo = Funcoes.removerAcento(campo);
		campos.add(campo);
	}
	
	/**
	 * Adiciona o conteúdo de um objeto TMensagem
	 *
	 * @param mensagem
	 * 		A mensagem que se deseja adicionar
	 * 
	 */	
	public void append(TMensagem mensagem) throws TErro {
		if (!mensagem.fullMessage && mensagem.identificador.equals("")) throw new TErro("Identificador inválido");
		if (this.mensagem.equals("")) {
			// Calling append with an empty string serializes the other message's own line without
			// its stored text; a full message passes its stored text whole.
			this.mensagem += mensagem.append(mensagem.fullMessage ? mensagem.mensagem : "");
		} else {
		    this.mensagem += SEPARADOR_MENSAGEM + mensagem.append(mensagem.fullMessage ? mensagem.mensagem : "");
		}
	}
	
	/**
	 * Retorna o item header em formato para ser enviado como stream para o cliente.<p>
	 *
	 * @param mensagem A mensagem que será adicionada após os campos
	 *          
	 * @return Uma string formatada para trafegar para o cliente.
	 * 
	 */	
	public String append(String mensagem) throws TErro {
		// A full message is passed through verbatim, so it must not also carry fields.
		if (this.fullMessage) {
			if (this.campos.size() > 0)
				throw new TErro("Full Message não pode haver campos.");
			return mensagem;
		}
		if (this.identificador.equals("")) throw new TErro("Identificador inválido");
		String retorno = "";
		// Each field is followed by a pipe, e.g. R with fields a and b gives "R|a|b|".
		retorno += identificador + SEPARADOR_COLUNA;
		for (String colunas : campos) {
			retorno += colunas + SEPARADOR_COLUNA;
		}
		// An empty trailing text adds no separator, avoiding a dangling @@.
		if (!mensagem.equals("")) retorno += SEPARADOR_MENSAGEM + mensagem;
		return retorno;
	}
	
	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}
	
	@Override
	public String toString() {
		try {
			// Emits this line followed by the stored text, so a loaded message is echoed after the
			// new fields.
			return append(mensagem);
		} catch (TErro e) {
			return super.toString();
		}
	}
}
