/*
 * Converts Retrofit bodies with Gson, returning raw text for String targets, replacing
 * non-breaking spaces in Deal JSON before parsing, and turning null results or any failure into a
 * ConversionException that quotes up to 100 characters of the body. Outgoing Strings are sent as
 * plain UTF-8 text instead of JSON.
 */
package de.calbezo.core.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Custom gson converter for specific deserialization on deals
 */
public class GsonBodyConverter extends GsonConverter
{
    private final Gson gson;

    public GsonBodyConverter(Gson gson)
    {
        super(gson, "utf-8");
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException
    {
        InputStream in = null;
        String jsonString = null;
        try
        {
            in = body.in();
            // The erased class decides the path, so a generic type such as List<Deal> takes the
            // default Gson conversion.
            Class<?> rawType = TypeToken.get(type).getRawType();

            if (rawType == Void.class)
            {
                return null;
            }
            if (rawType == String.class)
            {
                return AppUtils.readStream(in);
            }
            Object retVal;

            /*
             * gson deserialization fix for U+00A0 character
             */
            if (rawType == Deal.class)
            {
                // The whole body is read into a string first so the character can be replaced
                // before Gson parses it.
                jsonString = AppUtils.readStream(in).replace((char) 160, ' ');
                retVal = gson.fromJson(jsonString, type);
            }
            else
            {
                retVal = super.fromBody(body, type);
            }

            // A null result is turned into a failure, so callers never receive null for a non-Void
            // target.
            if(retVal == null)
            {
                throw new NullPointerException("Object is null");
            }

            return retVal;
        }
        catch (Exception e)
        {
            try
            {
                // store result for error output as string
                if (in == null)
                    in = body.in();

                // jsonString is already set only on the Deal path; otherwise the body is read
                // here, and if that read fails the ConversionException carries that failure
                // instead of the original one.
                if(jsonString == null)
                    jsonString = AppUtils.readStream(in);

                if(jsonString.length() > 100)
                    jsonString = jsonString.substring(0, 100);
            }
            catch(Exception ex)
            {
                throw new ConversionException(ex);
            }

            throw new ConversionException("Illegal object: " + jsonString, e);
        }
    }

    @Override
    public TypedOutput toBody(Object object)
    {
        if (object instanceof String)
        {
            try
            {
                return new TypedByteArray("text/plain; charset=UTF-8", object.toString().getBytes("utf-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new AssertionError(e);
            }
        }
        return super.toBody(object);
    }
}
