package br.com.brivavel.sped.negocio.liberacaoestoque;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.db.IRecordSet;
import br.com.maxicode.util.Funcoes;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.validator.ValidatorCRUD;
import br.com.brivavel.sped.Sistema;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Validator for LIBERACAO_ESTOQUE rows, which record when a store's stock for a processing date
 * may be released.
 */
public class LiberacaoEstoque extends ValidatorCRUD {

	private LiberacaoEstoqueData data;
	
	public LiberacaoEstoque(Conexao conInt) {
		super.setConexao(conInt);
		super.setConexaolog(conInt);
		this.setSistema(Sistema.getSistema());
		super.setTipoLog(2);
		tabela = "LIBERACAO_ESTOQUE";
		objeto = "Liberação Estoque";
		initValues();
	}

	@Override
	public void initValues() {
		this.data = new LiberacaoEstoqueData();
		values = data;
	}

	public LiberacaoEstoqueData getData() {
		return data;
	}
	
	/**
	 * Returns only releases whose date is still in the future relative to the current moment.
	 */
	public List<LiberacaoEstoqueDataAuxiliar> getLiberacoesAgendadas(){
		List<LiberacaoEstoqueDataAuxiliar> dataAuxList = new ArrayList<>();
		IRecordSet rst = this.getConexao().getRecordSet(new StringBuilder("Select * from LIBERACAO_ESTOQUE where data_liberacao > ")
				.append(this.getConexao().toString(Calendar.getInstance().getTime())).toString());
		try{
			while(rst.next()){
				LiberacaoEstoqueDataAuxiliar auxiliar = new LiberacaoEstoqueDataAuxiliar();
				auxiliar.setLoja(rst.getInt("LOJA"));
				auxiliar.setIp(rst.getString("IP"));
				auxiliar.setDataLiberacao(rst.getDate("DATA_LIBERACAO"));
				auxiliar.setDataProcesso(rst.getDate("DATA_PROCESSO"));
				dataAuxList.add(auxiliar);				
			}
			return dataAuxList;
		}finally{
			Funcoes.closeRecordSet(rst);
		}
		
	}
	@Override
	public void criticar() {
		// comparaDatas gives 1 when the first date is the earlier: a release date already past is
		// rejected, before the deadline check runs.
		if(UtilDate.comparaDatas(data.getDataLiberacao(), UtilDate.now()) == 1){
			getErros().gerarErro("Data de liberação deve ser maior que a data atual");
			return;
		}
	
		// Prazo: dia 21 do mes seguinte ao do processo
		Calendar calLimit = Calendar.getInstance();
		calLimit.setTime(data.getDataProcesso());
		// Example: a process dated 10/03 gives a limit of 21/04; adding the month first keeps the
		// day fixed at 21 even when the process day is 31.
		calLimit.add(Calendar.MONTH,1);
		calLimit.set(Calendar.DAY_OF_MONTH, 21);
		
			// An error is raised only when the limit is before both the release date and today, that
			// is once the deadline has passed.
			if(
					(UtilDate.comparaDatas(calLimit.getTime(), data.getDataLiberacao()) == 1 &&
					UtilDate.comparaDatas(calLimit.getTime(), UtilDate.now()) == 1) 
					){
			
			getErros().gerarErro(new StringBuilder("Este movimento deve ser transmitido antes de ").append(UtilDate.format(calLimit.getTime(),"dd/MM/yyyy")).toString());
			return;
		}
		
	
		super.criticar();
	}
}
