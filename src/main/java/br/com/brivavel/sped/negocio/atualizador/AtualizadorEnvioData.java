/*
 * A mutable holder for the return code, the user, and the send and query dates of one fiscal
 * export send record, with plain getters and setters and no checks.
 */
package br.com.brivavel.sped.negocio.atualizador;

import java.util.Date;

/**
 * Dados do registro de envio (EXPORTACAO_FISCAL_ENVIO) de uma exportação fiscal.
 */
public class AtualizadorEnvioData
{
	private String codigoRetorno;
	/**
	 * This is 0 until set, and the dates and the return code are null until set.
	 */
	private int usuario;
	private Date dataEnvio;
	private Date dataConsulta;

	public String getCodigoRetorno()
	{
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno)
	{
		this.codigoRetorno = codigoRetorno;
	}

	public int getUsuario()
	{
		return usuario;
	}

	public void setUsuario(int usuario)
	{
		this.usuario = usuario;
	}

	public Date getDataEnvio()
	{
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio)
	{
		this.dataEnvio = dataEnvio;
	}

	public Date getDataConsulta()
	{
		return dataConsulta;
	}

	public void setDataConsulta(Date dataConsulta)
	{
		this.dataConsulta = dataConsulta;
	}
}
