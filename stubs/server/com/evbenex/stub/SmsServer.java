/*
 * Stand-in for the SMS service's XML-RPC server (the real one can't be had here). It keeps the
 * accounts, their virtual numbers and FCM tokens, and the sent messages in memory, and computes
 * every answer from that state and the call. Tests and the start command run it on this machine,
 * at the port of the string resource wizard_url_swumbersms. Only a test's own Java call opens the
 * emailed validation link or orders a number (a purchase): the app never can.
 */
package com.evbenex.stub;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.StringSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.webserver.WebServer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SmsServer {
    public static class Account {
        public final String email;
        public final List<String> numbers = new CopyOnWriteArrayList<String>();
        public volatile String token;
        public volatile boolean validated;

        Account(String email, String token) {
            this.email = email;
            this.token = token;
        }
    }

    /** A message that send_sms accepted: its id, the account, the two numbers and the text. */
    public static class SentSms {
        public final String id, phone, from, to, text;

        SentSms(String id, String phone, String from, String to, String text) {
            this.id = id;
            this.phone = phone;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    public static final List<SentSms> sent = Collections.synchronizedList(new ArrayList<SentSms>());
    private static final AtomicLong lastId = new AtomicLong(1000);
    private static WebServer webServer;

    public static synchronized void start(int port) throws Exception {
        if (webServer != null) {
            return;
        }
        WebServer server = new WebServer(port, InetAddress.getLoopbackAddress());
        XmlRpcServer xmlRpcServer = server.getXmlRpcServer();
        // aXMLRPC wants a type element in every value: strings are written inside <string>.
        xmlRpcServer.setTypeFactory(new TypeFactoryImpl(xmlRpcServer) {
            @Override
            public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) throws SAXException {
                if (object instanceof String) {
                    return new StringSerializer() {
                        @Override
                        public void write(ContentHandler handler, Object value) throws SAXException {
                            write(handler, STRING_TAG, value.toString());
                        }
                    };
                }
                return super.getSerializer(config, object);
            }
        });
        // The app calls the methods by their bare names.
        PropertyHandlerMapping mapping = new PropertyHandlerMapping() {
            @Override
            public XmlRpcHandler getHandler(String name) throws XmlRpcException {
                return super.getHandler("Handler." + name);
            }
        };
        mapping.addHandler("Handler", Handler.class);
        xmlRpcServer.setHandlerMapping(mapping);
        server.start();
        webServer = server;
    }

    public static synchronized void stop() {
        if (webServer != null) {
            webServer.shutdown();
            webServer = null;
        }
    }

    public static void reset() {
        accounts.clear();
        sent.clear();
    }

    /** What the user does in the mailbox: opens the validation link. */
    public static void openValidationLink(String phone) {
        accounts.get(phone).validated = true;
    }

    /** What the user does on the service's site: orders a virtual number (digits, no '+'). */
    public static void orderNumber(String phone, String number) {
        accounts.get(phone).numbers.add(number);
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The server's calls; every answer is a string. */
    public static class Handler {
        public String create_account_swumberlight(String phone, String password, String email,
                                                  String platform, String language, String token) {
            if (!phone.matches("\\+[0-9]+")) {
                return "ERROR_NUMBER_FORMAT";
            }
            if (phone.length() - 1 < 8) {
                return "ERROR_NUMBER_TOOSHORT";
            }
            if (!isEmail(email)) {
                return "ERROR_EMAIL_FORMAT";
            }
            if (accounts.putIfAbsent(phone, new Account(email, token)) != null) {
                return "ERROR_ACCOUNT_EXISTS";
            }
            return SendEmailValidation(phone, email, language);
        }

        public String SendEmailValidation(String phone, String email, String language) {
            if (!isEmail(email)) {
                return "ERROR_EMAIL_FORMAT";
            }
            Account account = accounts.get(phone);
            if (account == null || !account.email.equals(email)) {
                return "NOTREGISTERED";
            }
            System.out.println("SmsServer: validation link for " + email + " (" + language
                    + "): http://localhost/validate?phone=" + phone);
            return "OK";
        }

        public String CheckEmailValidation(String phone, String email, String token) {
            Account account = accounts.get(phone);
            if (account == null || !account.email.equals(email)) {
                return "NOTREGISTERED";
            }
            if (!account.validated) {
                return "ERROR_EMAIL_NOTVALIDATED";
            }
            account.token = token;
            return "OK";
        }

        public String get_calleridlist(String phone) {
            Account account = accounts.get(phone);
            return account == null ? "" : String.join(";", account.numbers);
        }

        public String sendFcmTokenToEvbenex(String phone, String token) {
            Account account = accounts.get(phone);
            if (account == null) {
                return "NOTREGISTERED";
            }
            account.token = token;
            return "OK";
        }

        public String send_sms(String phone, String from, String to, String text) {
            Account account = accounts.get(phone);
            if (account == null || !account.numbers.contains(from.replace("+", ""))) {
                return "ERROR_SENDER_NOT_OWNED";
            }
            String id = String.valueOf(lastId.incrementAndGet());
            sent.add(new SentSms(id, phone, from, to, text));
            return id;
        }
    }
}
