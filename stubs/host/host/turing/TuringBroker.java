// Stand-in for the Turing MQTT broker (tcp://mqtt.ai.tuling123.com:10883): moquette in-process on 127.0.0.1:10883; a client gets in only with a client id issued by /iot/mqtt/topic, its api key as user name and that key's MQTT password.
package host.turing;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

final class TuringBroker {
    static final int PORT = 10883;
    /** MQTT password by api key. */
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static Server server;

    static {
        PASSWORDS.put(TuringNlu.API_KEY, "YOUR_MQTT_PASSWORD");
        PASSWORDS.put(TuringTts.AK, "YOUR_TURING_SECRET");
    }

    private TuringBroker() {
    }

    static synchronized void start() {
        if (server != null) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(PORT));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        Server broker = new Server();
        try {
            broker.startServer(new MemoryConfig(properties), Collections.emptyList(), null, new IAuthenticator() {
                @Override
                public boolean checkValid(String clientId, String username, byte[] password) {
                    return password != null && new String(password, StandardCharsets.UTF_8).equals(PASSWORDS.get(username))
                            && TuringIot.issued(clientId, username);
                }
            }, new PermitAllAuthorizatorPolicy());
        } catch (IOException e) {
            throw new IllegalStateException("MQTT broker on " + PORT, e);
        }
        server = broker;
    }

    static void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "turing-iot");
    }
}
