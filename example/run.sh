#!/usr/bin/env bash
# Runs example/WxToolsExample.java against the WeChat stand-in (stubs/WeChatApiStandIn.java).
# usage: bash example/run.sh APPID SECRET LOGIN_FILE OPENID...   (as root: the stand-in listens on 127.0.0.1:443)
set -euo pipefail
[ $# -ge 4 ] || { echo "usage: bash example/run.sh APPID SECRET LOGIN_FILE OPENID..." >&2; exit 2; }
login=$(realpath "$3")
cd "$(dirname "$0")/.."

[ -d target/classes/com ] || mvn -B -q -DskipTests compile
[ -d target/dependency ] || mvn -B -q dependency:copy-dependencies
store=target/wechat-standin.p12
[ -f $store ] || keytool -genkeypair -alias wechat -keyalg RSA -dname CN=api.weixin.qq.com \
    -ext SAN=dns:api.weixin.qq.com,dns:mp.weixin.qq.com -validity 365 \
    -storetype PKCS12 -keystore $store -storepass changeit -keypass changeit

java stubs/WeChatApiStandIn.java $store changeit stubs/wechat.properties &
pid=$!
trap 'kill $pid' EXIT
for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done

java -cp "target/classes:target/dependency/*" -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=$store -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12 \
    example/WxToolsExample.java "$1" "$2" "$login" "${@:4}"
