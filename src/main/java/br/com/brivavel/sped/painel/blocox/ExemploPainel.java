/*
 * A console run of the Bloco X panel over a store range and a date range. It fills the filter of
 * StatusBlocoX and lists each Z-reduction process found. It then reuses one StatusBlocoXAgrupa
 * filter for two groupings, prints the PDVs without a Z reduction and the missing CRZ numbers from
 * SequencialCRZ, and resends the first process found. The three connections opened at the start
 * are shared by all these objects and closed at the end.
 */
package br.com.brivavel.sped.painel.blocox;

import br.com.maxicode.core.Conexao;
import br.com.maxicode.util.UtilDate;
import br.com.brivavel.generico.conexao.Application;
import br.com.brivavel.sped.negocio.enm.EnumProcessoBlocoX;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupa;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupaData;
import br.com.brivavel.sped.painel.blocox.agrupada.StatusBlocoXAgrupaItem;
import br.com.brivavel.sped.painel.blocox.cupomrz.CupomReducaoZ;
import br.com.brivavel.sped.painel.blocox.cupomrz.SequencialCRZ;

import java.util.Date;

/**
 * Exemplo do painel do Bloco X em console: processos de Redução Z, contagens por loja e por dia,
 * PDVs sem Redução Z no mês, CRZs faltantes, e o reenvio do primeiro processo pelo web service.
 * Uso: ExemploPainel lojaIni lojaFim dataIni dataFim (datas dd/MM/yyyy).
 */
public class ExemploPainel {

	public static void main(String[] args) {
		// The configuration file name must be set before initialize() reads it.
		Application.ArquivoConf = "VM_Sped_WS.conf";
		Application.initialize();
		Conexao conBsp = Application.getInstance().getNovaConexao();
		Conexao conLog = Application.getInstance().getNovaConexaoLog();
		Conexao conInt = Application.getInstance().getNovaConexao("INTEGRACAO");
		// The four arguments are read by position; fewer than four, or a value that does not
		// parse, stops the run here.
		int lojaIni = Integer.parseInt(args[0]);
		int lojaFim = Integer.parseInt(args[1]);
		Date dataIni = UtilDate.strToDate(args[2], "dd/MM/yyyy");
		Date dataFim = UtilDate.strToDate(args[3], "dd/MM/yyyy");

		StatusBlocoX status = new StatusBlocoX(conBsp, conInt);
		status.data.setEnmProcesso(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		status.data.setLojaIni(lojaIni);
		status.data.setLojaFim(lojaFim);
		status.data.setDataIni(dataIni);
		status.data.setDataFim(dataFim);
		// PDVs 1 to 999 are queried, so the PDV range is not narrowed.
		status.data.setPdvIni(1);
		status.data.setPdvFim(999);
		status.data.setRecibo("");
		status.data.setAguardando(true);
		status.data.setSucesso(true);
		status.data.setErro(true);
		status.data.setProcessa(true);
		status.data.setProcessando(true);
		// find() must run after every filter field is set; its results are read from erros and
		// getListAtualizador().
		status.find();
		System.out.println("== Processos " + status.erros.getMensagem());
		for (ManagerAtualizador m : status.getListAtualizador().values()) {
			System.out.println("Loja " + m.getData().getLoja() + " Pdv " + m.getData().getNumPdv() + " "
					+ UtilDate.format(m.getData().getData(), "dd/MM/yyyy") + " " + m.getData().getEnmSituacao().getMensagem()
					+ " Recibo " + m.getEnvio().getCodigoRetorno() + " Mensagem " + m.getMensagem());
		}

		StatusBlocoXAgrupa agrupa = new StatusBlocoXAgrupa(conBsp, conLog, conInt);
		agrupa.data.setEnmProcesso(EnumProcessoBlocoX.PROCESSO_REDUCAOZ);
		agrupa.data.setLojaIni(lojaIni);
		agrupa.data.setLojaFim(lojaFim);
		agrupa.data.setDataIni(dataIni);
		agrupa.data.setDataFim(dataFim);
		agrupa.data.setPdvIni(1);
		agrupa.data.setPdvFim(999);
		agrupa.data.setLista(StatusBlocoXAgrupaData.LISTA_DIVERGENTES);
		agrupa.data.setAguardando(true);
		agrupa.data.setErro(true);
		agrupa.data.setProcessa(true);
		agrupa.data.setProcessando(true);
		// The same filter runs twice, first grouped by store and then by day, and each find() is
		// followed by printing its items.
		for (byte agrupamento : new byte[] {StatusBlocoXAgrupaData.AGRUPAMENTO_LOJA, StatusBlocoXAgrupaData.AGRUPAMENTO_DATA}) {
			agrupa.data.setAgrupamento(agrupamento);
			agrupa.find();
			System.out.println("== Pendentes por " + (agrupamento == StatusBlocoXAgrupaData.AGRUPAMENTO_LOJA ? "loja" : "dia"));
			for (StatusBlocoXAgrupaItem item : agrupa.getItens().values()) {
				System.out.println(item.getName() + " " + item.getQuantidade());
			}
		}
		System.out.println("== PDVs sem Redução Z no mês");
		System.out.println(agrupa.consultaPdvPendenteReducaoMes());

		// SequencialCRZ uses the log connection with the same store, PDV and date ranges as the
		// queries above.
		SequencialCRZ crz = new SequencialCRZ(conLog, lojaIni, lojaFim, 1, 999, dataIni, dataFim);
		System.out.println("== CRZs faltantes");
		for (CupomReducaoZ c : crz.buscaCuponsPendentes()) {
			System.out.println("Loja " + c.getLoja() + " Pdv " + c.getPdv() + " CRZ " + c.getNumReducao() + " "
					+ UtilDate.format(c.getData(), "dd/MM/yyyy"));
		}

		// The resend runs only when find() returned at least one process, and then only for the
		// first one in the map's iteration order.
		if (!status.getListAtualizador().isEmpty()) {
			ManagerAtualizador primeiro = status.getListAtualizador().values().iterator().next();
			// This triggers a real resend through the web service; afterwards the situation and
			// error messages are printed.
			primeiro.dispararReenvio();
			System.out.println("== Reenvio Loja " + primeiro.getData().getLoja() + " Pdv " + primeiro.getData().getNumPdv()
					+ ": " + primeiro.getData().getEnmSituacao().getMensagem() + " " + primeiro.erros.getMensagem());
		}
		for (Conexao c : new Conexao[] {conBsp, conLog, conInt}) {
			Application.getInstance().closeConexao(c);
		}
	}
}
