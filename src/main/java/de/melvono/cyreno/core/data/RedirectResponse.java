/*
 * Backend response carrying a redirect URL. Its any-setter keeps the parent's handling of unknown
 * keys and also copies an "error-code" Integer into the inherited error_code field.
 */
package de.melvono.cyreno.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class RedirectResponse extends BackendResponse
{
	private String redirectUrl;

	@Override
	@JsonAnySetter
	public void handleUnknown(String key, Object value)
	{
		super.handleUnknown(key, value);

		if (key.equals("error-code"))
		{
			this.error_code = ((Integer) value).intValue();
		}
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}
	
	public void setRedirectUrl(String redirectUrl)
	{
		this.redirectUrl = redirectUrl;
	}
}
