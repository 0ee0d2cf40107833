package br.com.brivavel.sped.paf.fiscal.arquivos.bloco.w;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.security.SignatureHash;
import br.com.maxicode.util.Funcoes;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.Block;
import br.com.brivavel.sped.paf.fiscal.arquivos.bloco.BlockPafEnum;
import br.com.brivavel.sped.paf.fiscal.utils.Saida;
import br.com.brivavel.visualstore.cadastro.lojas.Lojas;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the W1 line for the store: record type, CNPJ, IE, IM and company name.
 */
public class W1 extends Block{
	
	public W1(Saida s, boolean isReducaoZ, Conexao conLog, int loja, boolean validarAssinatura, short pdv, Date data, Date dataFim) {
		super(s, isReducaoZ, conLog, loja, validarAssinatura, pdv, data, dataFim);
	}

	@Override
	public StringBuffer makeBlock() {
		Lojas lojaInfo = new Lojas(Application.getInstance().getConexaoPrincipal(),999999);

		// Aborts the whole file when the store cannot be loaded, carrying the loader's own error
		// message.
		if(!lojaInfo.editar(data.getLoja())){
			throw new RuntimeException(lojaInfo.data.erros.getMensagem());
		}
		
		String inscEst = lojaInfo.data.getInscestadual();
		// Strips dots, slashes and hyphens so the IE is signed and printed as digits only.
		inscEst = inscEst.replaceAll("[./-]", "");	
		
		stringBufferAux.append(getEnumBlock().getDescricao());
		stringBufferAux.append(Funcoes.format(lojaInfo.data.getCgc(), "00000000000000"));
		stringBufferAux.append(format(inscEst, 14));
		stringBufferAux.append(format(lojaInfo.data.getInscmunicipal(), 14));
		
		// The name is printed only when the stored signature matches a fresh one over CNPJ, IE, IM
		// and name; otherwise it is printed padded with "?", so any edit to these fields without
		// re-signing shows up in the file.
		if(validaAssinatura(lojaInfo.data.getAssina(),lojaInfo.data.getCgc(),inscEst,
				lojaInfo.data.getInscmunicipal(),lojaInfo.data.getRazaosocial()))
			stringBufferAux.append(Funcoes.removerAcento(format(lojaInfo.data.getRazaosocial().toUpperCase(), 50)));
		else
			stringBufferAux.append(format(lojaInfo.data.getRazaosocial(), 50,"?"));
		stringBufferAux.append("\r\n");

		return stringBufferAux;
	}

	@Override
	public BlockPafEnum getEnumBlock() {
		return BlockPafEnum.W1;
	}
	
	/**
	 * Throws NullPointerException when the stored signature is null, since equals is called on it.
	 */
	private static boolean validaAssinatura(String assinatura, Long cnpj, String ie, String im, String razaoSocial){
		if(assinatura.equals(generateSignature(cnpj, ie, im, razaoSocial)))
			return true;
		return false;
	}
	/**
	 * This method generates a signature
	 * 
	 * @param cnpj 				CNPJ company wil be printed in the PAF-ECF fiscal file.
	 * @param ie 				IE company wil be printed in the PAF-ECF fiscal file.
	 * @param im	 			IM company wil be printed in the PAF-ECF fiscal file.
	 * @param razaoSocial 		RazaoSocial company to be printed in the PAF-ECF fiscal file.
	 * @return Assinatura digital
	 */
	private static String generateSignature(long cnpj, String ie, String im, String razaoSocial) {
		SignatureHash obj = new SignatureHash();
		List<Object> list = new ArrayList<Object>();
		list.add(cnpj);
		list.add(ie);
		list.add(im);
		list.add(razaoSocial);
		// Key 1 and this value order (numeric CNPJ first) must match how the stored signature was
		// made, or every comparison fails.
		return obj.generate((byte) 1, list);
	}
	
}
