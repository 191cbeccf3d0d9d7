package fr.evtetra.android.tools.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class DVMail 
{

	protected final Context context;
	protected final Resources res;
	protected final Intent intent;
	
	/**
	 * email address pattern
	 */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile('^'+
            "[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" +"[A-Za-z0-9]+" +
            "([\\._\\-][A-Za-z0-9]+)*" +"(\\.[A-Za-z]{2,})" +'$');
    
    public static boolean checkEmailAddress(String email)
    {
    	return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
	
	public DVMail(Context c)
	{
		context = c;
		res = context.getResources();
		
		intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
	}

	
	public DVMail setEmailTo(String[] emailTos)
	{
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTos);
		return this;
	}

	
	public DVMail setEmailCC(String[] emailCCs)
	{
		intent.putExtra(android.content.Intent.EXTRA_CC, emailCCs);
		return this;
	}
	
	public DVMail setEmailBlindCC(String[] emailBCCs)
	{
		intent.putExtra(android.content.Intent.EXTRA_BCC, emailBCCs);
		return this;
	}
	
	public DVMail setSubject(String subject)
	{
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		return this;
	}
	
	public DVMail setSubject(int stringResId)
	{
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(stringResId));
		return this;
	}
	
	public DVMail setHTMLContent(String htmlString)
	{
		// Html.fromHtml turns the markup into styled text, so the extra holds spans rather than
		// the raw HTML string.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlString));
		return this;
	}
	
	public DVMail setHTMLContent(int htmlStringResId)
	{
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(res.getString(htmlStringResId)));
		return this;
	}
	
	public DVMail setMIMEType(String mimeType)
	{
		intent.setType(mimeType);
		return this;
	}
	
	public DVMail setNeedsReadPermissionOverCallingActivityPackage()
	{
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return this;
	}
	
	public DVMail setNeedsWritePermissionOverCallingActivityPackage()
	{
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return this;
	}
	
	public DVMail addAttachment(Uri uri)
	{
		// Looks up the list already stored under EXTRA_STREAM, so attachments from earlier calls
		// are kept. The first call creates the list and stores it in the intent.
		ArrayList<Uri> uris = this.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uris == null)
		{
			uris = new ArrayList<Uri>();
			this.intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		uris.add(uri);
		return this;
	}

	public DVMail addAttachment(int resId)
	{
		return addAttachment(DVFileInout.getURIForResource(this.context, resId));
	}
	
	public DVMail addAttachment(File f)
	{
		return addAttachment(Uri.fromFile(f));
	}
	
	public void send()
	{
		send("Send mail...");
	}
	
	public void send(String chooserTitle)
	{
		chooserTitle = chooserTitle == null ? "" : chooserTitle;
		this.context.startActivity(Intent.createChooser(intent, chooserTitle));
	}

}
