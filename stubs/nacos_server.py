# Stand-in for the Nacos naming server: answers nacos-client's naming calls from memory.
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse, parse_qs

services = {}


class NamingHandler(BaseHTTPRequestHandler):
    def serve(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        hosts = services.setdefault((query.get('namespaceId', 'public'), query.get('serviceName')), {})
        instance = query.get('ip'), query.get('port')
        call = self.command + ' ' + url.path.removeprefix('/nacos/v1/ns/instance')
        answer = 'ok'
        if call == 'POST ':
            hosts[instance] = json.loads(query.get('metadata', '{}'))
        elif call == 'DELETE ':
            hosts.pop(instance, None)
        elif call == 'PUT /beat':
            answer = json.dumps({'clientBeatInterval': 5000, 'code': 10200 if instance in hosts else 20404})
        elif call == 'GET /list':
            answer = json.dumps({'name': query.get('serviceName'), 'clusters': query.get('clusters', ''), 'hosts': [
                {'ip': ip, 'port': int(port), 'metadata': metadata} for (ip, port), metadata in hosts.items()]})
        else:
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(answer.encode())

    do_GET = do_POST = do_PUT = do_DELETE = serve


server = HTTPServer(('127.0.0.1', int(sys.argv[1] if sys.argv[1:] else 8848)), NamingHandler)
print('Nacos stand-in listening on %s:%d' % server.server_address, flush=True)
server.serve_forever()
