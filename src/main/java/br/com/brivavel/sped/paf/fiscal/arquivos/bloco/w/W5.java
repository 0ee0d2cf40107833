package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.desenvolvedor.Desenvolvedor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the W5 closing line: developer CNPJ, IE, name and the W4 line count.
 */
public class W5 extends Block {
	private W4 w4;
	
	/**
	 * The W4 passed in must have run makeBlock first, or the count printed is zero.
	 */
	public W5(Saida saida, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim, W4 w4) {
		super(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
		this.w4 = w4;
	}

	@Override
	public StringBuffer makeBlock() {
		stringBufferAux.append(getEnumBlock().getDescricao());
		
		Desenvolvedor desenInfo = new Desenvolvedor(Application.getInstance().getConexaoPrincipal());
		if(!desenInfo.carregar()){
			throw new RuntimeException(desenInfo.data.erros.getMensagem());
		}
		stringBufferAux.append(Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"));
		stringBufferAux.append(format(desenInfo.data.getInscestadual(),14));

		// The developer signature check is the same as in W2, with key 3 over the 14-digit CNPJ
		// string.
		if(validaAssinatura(desenInfo.data.getAssina(),Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"),desenInfo.data.getInscestadual(),desenInfo.data.getInscmunicipal(),desenInfo.data.getRazaosocial()))
			stringBufferAux.append(Funcoes.removerAcento(format(desenInfo.data.getRazaosocial(),40).toUpperCase()));
		else
			stringBufferAux.append(format("?", 40));
		
		stringBufferAux.append(Funcoes.format(String.valueOf(w4.getTotalRegistros()), "######"));
		stringBufferAux.append("\r\n");	

		return stringBufferAux;
		
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.W5;
	}

	private static boolean validaAssinatura(String assinatura, String cnpj, String inscEstadual, String inscMunicipal, String razao){
		if(assinatura.equals(generateSignature(cnpj, inscEstadual, inscMunicipal, razao)))
			return true;
		return false;
	}
	/**
	 * This method generates a signature
	 * 
	 * @param cnpj 				CNPJ company wil be printed in the PAF-ECF fiscal file.
	 * @param inscEstadual 		IE company wil be printed in the PAF-ECF fiscal file.
	 * @param inscMunicipal 	IM company wil be printed in the PAF-ECF fiscal file.
	 * @param razao 			RazaoSocial company wil be printed in the PAF-ECF fiscal file.
	 * @return Assinatura digital 
	 */
	private static String generateSignature(String cnpj, String inscEstadual, String inscMunicipal, String razao){
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		list.add(cnpj);
		list.add(inscEstadual);
		list.add(inscMunicipal);
		list.add(razao);
		return obj.generate((byte) 3, list);
	}
}
