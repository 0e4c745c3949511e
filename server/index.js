// The app's Parse backend: parse-server on the local PostgreSQL, on 127.0.0.1 only,
// with the app id and client key that ParseApplication passes.
const path = require('path');
const { ParseServer } = require('parse-server');

const serverURL = 'http://127.0.0.1:1337/parse';
ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'cloudcontact-master-key',
  databaseURI: 'postgres://parse:parse@127.0.0.1:5433/parse',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  appName: 'Cloud Contacts',
  allowClientClassCreation: true,
  emailAdapter: {
    module: path.join(__dirname, '..', 'stubs', 'mail-adapter.js'),
    options: { file: process.env.MAIL_FILE || path.join(__dirname, 'mails.txt') },
  },
});
