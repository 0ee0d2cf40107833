package br.com.brivavel.sped;

import br.com.maxicode.util.UtilDate;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeserializerDateTime extends StdDeserializer<Date> {

	private static final long serialVersionUID = 1L;

	/**
	 * SimpleDateFormat is not thread-safe and the deserializer is shared, so each parse uses its
	 * own copy of this one. Pattern expects e.g. "2019-06-07T14:30:00.123"
	 * with no zone, read in the JVM default zone.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
    public DeserializerDateTime() { 
        this(null); 
    } 

    public DeserializerDateTime(Class<Date> t) { 
        super(t); 
    }

    @Override
    public Date deserialize(JsonParser jsonparser, DeserializationContext context) 
      throws IOException, JsonProcessingException {
    	
    	// Falls back to 01-01-1980 when the text cannot be parsed
    	Date data = UtilDate.strToDate("01-01-1980", "dd-MM-yyyy");
    	
        try {
			// Any ParseException is swallowed so the 1980 fallback date is returned instead of
			// failing the whole JSON read.
			data = ((SimpleDateFormat) formatter.clone()).parse(jsonparser.getText());
		} catch (ParseException e) {}
        
    	return data;
    }
}
