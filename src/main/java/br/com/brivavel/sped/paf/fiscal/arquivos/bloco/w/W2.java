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
 * Builds the W2 line for the software developer: record type, CNPJ, IE, IM and company name.
 */
public class W2 extends Block {
	public W2(Saida saida, boolean isReducaoZ, Conexao conLog, int loja,
			boolean validarAssinatura, short pdv, Date data, Date dataFim) {
		super(saida, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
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
		stringBufferAux.append(format(desenInfo.data.getInscmunicipal(),14));

		// The CNPJ is signed as a 14-digit zero-padded string, not as a number, so it must be
		// formatted the same way the stored signature was; a mismatch prints "?" in place of the
		// name.
		if(validaAssinatura(desenInfo.data.getAssina(),Funcoes.format(desenInfo.data.getCnpj(), "00000000000000"),desenInfo.data.getInscestadual(),desenInfo.data.getInscmunicipal(),desenInfo.data.getRazaosocial()))
			stringBufferAux.append(Funcoes.removerAcento(format(desenInfo.data.getRazaosocial(),50).toUpperCase()));
		else
			stringBufferAux.append(format(desenInfo.data.getRazaosocial(), 50, "?"));
		stringBufferAux.append("\r\n");
		
		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.W2;
	}
	
	/**
	 * Throws NullPointerException when the stored signature is null.
	 */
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
		// Key 3 and the order CNPJ, IE, IM, name are part of the signed value; W5 uses the same
		// key for the same developer data.
		return obj.generate((byte) 3, list);
	}
}
