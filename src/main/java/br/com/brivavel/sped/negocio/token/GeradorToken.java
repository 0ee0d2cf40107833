/*
 * Derives a short-lived, time-based token from the current date and checks strings against it.
 */
package br.com.brivavel.sped.negocio.token;

import br.com.maxicode.util.UtilDate;

import java.util.Date;

public class GeradorToken
{
  public static String getToken()
  {
    Date now = UtilDate.now();
    int segundo = Integer.parseInt(UtilDate.format(now, "ss"));
    // The token changes every ten seconds
    return UtilDate.format(now, "yymmMMddHH") + segundo / 10 + "0";
  }

  public static boolean validaToken(String token)
  {
    // A null token throws NullPointerException, since equals is called on it.
    return token.equals(getToken());
  }

  public static void main(String[] args)
  {
    String token = getToken();
    System.out.println(token);
  }
}
