/*
 * Registers a user by posting the email, the password and profile fields from a
 * UserRegisterDataBundle as a form to the register path, then maps the JSON reply onto
 * CFRegistrationResponse. The email, the password and the bundle must all be set through the
 * setters before the request is built. getRequestMethod reads the bundle without a null check, so
 * a missing bundle throws NullPointerException there.
 */
package de.cyreno.android.backend.api.methods;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.melvono.cyreno.core.data.CFRegistrationResponse;
import de.cyreno.android.backend.api.UserRegisterDataBundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public class UserRegistration extends AbstractBackendMethod<CFRegistrationResponse> {
    private String callPath = "/api/register";
    private String email;
    private String password;
    private UserRegisterDataBundle additionDataBandle;

    @Override
    protected CFRegistrationResponse parseResponse(byte[] responseArray) {
        try {
            return getMapper().readValue(responseArray, CFRegistrationResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read or mapping failure is printed and ends here, so the caller gets null instead of
        // an exception.
        return null;
    }

    @Override
    protected HttpRequestBase getRequestMethod() {
        // The keys are the form field names the server expects, and some differ from the Java
        // names; the password, for example, is sent as "pass".
        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("email", email);
        paramsMap.put("pass", password);
        // Each bundle value is put as returned, so a null getter result puts a null value into the
        // parameter map.
        paramsMap.put("source", additionDataBandle.getSource());
        paramsMap.put("subsource", additionDataBandle.getSubsource());
        paramsMap.put("device", additionDataBandle.getDevice());
        paramsMap.put("login", additionDataBandle.getLogin());
        paramsMap.put("first_name", additionDataBandle.getFirstName());
        paramsMap.put("last_name", additionDataBandle.getLastName());
        paramsMap.put("avatar", additionDataBandle.getAvatar());
        paramsMap.put("screen_name", additionDataBandle.getScreenName());
        paramsMap.put("homepage", additionDataBandle.getHomePage());

        // The credentials go in the form body, so they stay out of the URL and its logs.
        return formPost(getApiDomain() + callPath, paramsMap);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserRegisterDataBundle getAdditionDataBandle() {
        return additionDataBandle;
    }

    public void setAdditionDataBandle(UserRegisterDataBundle additionDataBandle) {
        this.additionDataBandle = additionDataBandle;
    }
}
